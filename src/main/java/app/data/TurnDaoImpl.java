/*
 * Binds Turn fields to statements on the turn table. One adapter inserts or replaces a whole row.
 * The other rewrites the row found by its existing id and order. Both bind the eight columns to
 * indices 1 to 8 in the order their query lists them.
 */
package app.data;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class TurnDaoImpl implements TurnDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<Turn> __insertionAdapterOfTurn;
    public final EntityDeletionOrUpdateAdapter<Turn> __updateAdapterOfTurn;

    public TurnDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        __insertionAdapterOfTurn = new EntityInsertionAdapter<Turn>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Turn value) {
                // The bind indices follow the column list in createQuery. Reordering either one
                // without the other would put values into the wrong columns.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.order);
                stmt.bindLong(3, value.type);
                String page = value.page;
                if (page == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, page);
                }
                stmt.bindLong(5, value.x);
                stmt.bindLong(6, value.y);
                String text = value.text;
                if (text == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, text);
                }
                stmt.bindLong(8, value.delay);
            }

            @Override
            public String createQuery() {
                // OR REPLACE makes a row that conflicts on a unique key be replaced by this one
                // rather than failing.
                return "INSERT OR REPLACE INTO `turn` (`id`,`order`,`type`,`page`,`x`,`y`,`text`,`delay`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        __updateAdapterOfTurn = new EntityDeletionOrUpdateAdapter<Turn>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Turn value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.order);
                stmt.bindLong(3, value.type);
                String page = value.page;
                if (page == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, page);
                }
                stmt.bindLong(5, value.x);
                stmt.bindLong(6, value.y);
                String text = value.text;
                if (text == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, text);
                }
                stmt.bindLong(8, value.delay);
                // Indices 9 and 10 fill the WHERE clause from the same object as the SET values.
                // So the update only matches a row with this Turn's id and order, and those two
                // columns are rewritten to their current values.
                stmt.bindLong(9, value.id);
                stmt.bindLong(10, value.order);
            }

            @Override
            public String createQuery() {
                // OR ABORT stops this statement and undoes its changes if it breaks a constraint.
                return "UPDATE OR ABORT `turn` SET `id` = ?,`order` = ?,`type` = ?,`page` = ?,`x` = ?,`y` = ?,`text` = ?,`delay` = ? WHERE `id` = ? AND `order` = ?";
            }
        };
    }
}
