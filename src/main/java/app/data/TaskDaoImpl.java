/*
 * Writes Task rows to the task table through Room adapters and shared statements tied to one
 * RoomDatabase. The insertion adapter binds id, packageName, position, name and recordingId, the
 * last as the recording column; it does not bind turns or code. delete removes every row for one
 * package in its own transaction, acquiring the shared statement before the work and releasing it
 * afterwards.
 */
package app.data;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class TaskDaoImpl implements TaskDao {
    /**
     * TaskQuery reads through this same database handle via dao.__db.
     */
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<Task> __insertionAdapterOfTask;
    /**
     * One compiled statement is reused across calls. Each use must acquire it and then release it
     * so the next call can take it again.
     */
    public final SharedSQLiteStatement __preparedStmtOfDelete;
    public final SharedSQLiteStatement __preparedStmtOfUpdate;

    public void delete(String packageName) {
        // Room's check that throws when this blocking call runs inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = __preparedStmtOfDelete.acquire();
        // Binding NULL makes the WHERE read packageName = NULL, which matches no row in SQL, so
        // delete(null) removes nothing.
        if (packageName == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, packageName);
        }
        // setTransactionSuccessful runs only if the delete does not throw; otherwise
        // endTransaction rolls back. The finally block still releases the statement, even on
        // failure.
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(stmt);
        }
    }

    public TaskDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        __insertionAdapterOfTask = new EntityInsertionAdapter<Task>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Task value) {
                stmt.bindLong(1, value.id);
                String packageName = value.packageName;
                if (packageName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, packageName);
                }
                Integer position = value.position;
                if (position == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, position.intValue());
                }
                String name = value.name;
                if (name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, name);
                }
                Integer recordingId = value.recordingId;
                if (recordingId == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, recordingId.intValue());
                }
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL in place of an id of 0. A Task from the no-argument
                // constructor (id 0) therefore binds NULL, while id 5 stays 5.
                return "INSERT OR REPLACE INTO `task` (`id`,`packageName`,`position`,`name`,`recording`) VALUES (nullif(?, 0),?,?,?,?)";
            }
        };
        new EntityDeletionOrUpdateAdapter<Task>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Task value) {
                stmt.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `task` WHERE `id` = ?";
            }
        };
        __preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM task WHERE packageName = ?";
            }
        };
        __preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE task SET name = ? WHERE recording = ?";
            }
        };
    }
}
