/*
 * Wraps the database with a prepared insert for config rows. The insertion adapter writes every
 * Config field into INSERT OR REPLACE, so saving a config whose id already exists overwrites that
 * row instead of failing. ConfigCallable reads through the same __db field.
 */
package app.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigDaoImpl implements ConfigDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<Config> __insertionAdapterOfConfig;
    public ConfigDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfConfig = new EntityInsertionAdapter<Config>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `config` (`id`,`version`,`flag`,`notice_text`,"
                        + "`notice_link`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Config value) {
                // Parameters are 1-based and follow the column order in createQuery(); the short
                // fields widen to long for bindLong.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.version);
                stmt.bindLong(3, value.flag);
                // A null notice is stored as SQL NULL, which the nullable notice_text column
                // allows.
                if (value.noticeText == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.noticeText);
                }
                if (value.noticeLink == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.noticeLink);
                }
            }
        };
    }

}
