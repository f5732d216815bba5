/*
 * Prepares insert, delete and update statements for recording rows on the shared database, each as
 * an adapter that binds a Recording's fields into its SQL. The insert and update adapters are only
 * held in fields. delete() runs the delete adapter inside a transaction so the row and its
 * cascaded children go together.
 */
package app.data;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordingDaoImpl implements RecordingDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<Recording> __insertionAdapterOfRecording;

    public final EntityDeletionOrUpdateAdapter<Recording> __deletionAdapterOfRecording;

    public final EntityDeletionOrUpdateAdapter<Recording> __updateAdapterOfRecording;

    public RecordingDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // nullif(?, 0) turns an id of 0 into NULL so AUTOINCREMENT picks a fresh id; for example
        // new Recording(0, p, n) gets the next id, while id 5 replaces row 5.
        __insertionAdapterOfRecording = new EntityInsertionAdapter<Recording>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `recording` (`id`,`package`,`name`) VALUES (nullif(?, "
                        + "0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Recording value) {
                stmt.bindLong(1, value.id);
                if (value.packageName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packageName);
                }
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
            }
        };
        // The delete matches on id alone, so the other fields of the passed Recording play no
        // part.
        __deletionAdapterOfRecording = new EntityDeletionOrUpdateAdapter<Recording>(__db) {
            public String createQuery() {
                return "DELETE FROM `recording` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Recording value) {
                stmt.bindLong(1, value.id);
            }
        };
        __updateAdapterOfRecording = new EntityDeletionOrUpdateAdapter<Recording>(__db) {
            public String createQuery() {
                // id is bound twice, as the new value and in WHERE, so the row keeps its id; OR
                // ABORT makes a constraint violation fail the statement.
                return "UPDATE OR ABORT `recording` SET `id` = ?,`package` = ?,`name` = ? WHERE "
                        + "`id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Recording value) {
                stmt.bindLong(1, value.id);
                if (value.packageName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packageName);
                }
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                stmt.bindLong(4, value.id);
            }
        };
    }

    /**
     * Deletes the row with this recording's id inside its own transaction; the foreign keys then
     * delete its tasks and turns.
     */
    public void delete(Recording recording) {
        // Throws when called inside a coroutine-based transaction, where starting a blocking one
        // would conflict.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfRecording.handle(recording);
            // If handle() throws, this is skipped and endTransaction() rolls back, so a failed
            // delete leaves the tables unchanged.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
