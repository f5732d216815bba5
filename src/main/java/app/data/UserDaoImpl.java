/*
 * Maps User values onto the user table through three Room adapters: one inserts or replaces a full
 * row, one deletes by id, and one updates every column of the row matched by id. delete and update
 * each run their adapter inside their own transaction on the shared RoomDatabase. If the adapter
 * throws, setTransactionSuccessful is skipped and endTransaction rolls the change back.
 */
package app.data;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserDaoImpl implements UserDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<User> __insertionAdapterOfUser;
    public final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;
    public final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

    public UserDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Binds indices 1 to 5 in the column order of its INSERT OR REPLACE, so a row with a
        // conflicting key is replaced.
        __insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                String id = value.id;
                if (id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, id);
                }
                String token = value.token;
                if (token == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, token);
                }
                String name = value.name;
                if (name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, name);
                }
                String avatar = value.avatar;
                if (avatar == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, avatar);
                }
                stmt.bindLong(5, value.time);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `user` (`id`,`token`,`name`,`avatar`,`time`) VALUES (?,?,?,?,?)";
            }
        };
        // Only the id is bound, so deletion matches on id alone, and the other fields of the
        // passed User play no part.
        __deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                String id = value.id;
                if (id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, id);
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `user` WHERE `id` = ?";
            }
        };
        __updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                String id = value.id;
                if (id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, id);
                }
                String token = value.token;
                if (token == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, token);
                }
                String name = value.name;
                if (name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, name);
                }
                String avatar = value.avatar;
                if (avatar == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, avatar);
                }
                stmt.bindLong(5, value.time);
                // Index 6 fills the WHERE clause with the same id used for SET at index 1, so the
                // row keeps its id. A User whose id matches no row changes nothing.
                String whereId = value.id;
                if (whereId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, whereId);
                }
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `user` SET `id` = ?,`token` = ?,`name` = ?,`avatar` = ?,`time` = ? WHERE `id` = ?";
            }
        };
    }

    public void delete(User user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the id and runs the DELETE. If it throws, the transaction ends without
            // success and the exception reaches the caller.
            __deletionAdapterOfUser.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes every field of the row with this user's id inside its own transaction.
     */
    public void update(User user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle runs the UPDATE OR ABORT. A constraint conflict aborts it, and the exception
            // skips setTransactionSuccessful, so nothing is committed.
            __updateAdapterOfUser.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
