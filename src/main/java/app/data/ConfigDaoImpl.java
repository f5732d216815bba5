package app.data;

import g.r.c_2;
import g.r.i_2;
import g.t.a.f.f_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigDaoImpl implements ConfigDao {
    public final i_2 database;
    public final c_2<Config> insertionAdapterOfConfig;
    public ConfigDaoImpl(i_2 database) {
        this.database = database;
        this.insertionAdapterOfConfig = new c_2<Config>(database) {
            public String c() {
                // OR REPLACE overwrites the row with the same id, so saving a config with id 1
                // replaces the earlier one.
                return "INSERT OR REPLACE INTO `config` (`id`,`version`,`flag`,`notice_text`,"
                        + "`notice_link`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void a(f_2 stmt, Config value) {
                stmt.e.bindLong(1, value.id);
                stmt.e.bindLong(2, value.version);
                stmt.e.bindLong(3, value.flag);
                // notice_text and notice_link are the only nullable config columns, so only they
                // bind NULL; indexes 1 to 5 follow the column list.
                if (value.noticeText == null) {
                    stmt.e.bindNull(4);
                } else {
                    stmt.e.bindString(4, value.noticeText);
                }
                if (value.noticeLink == null) {
                    stmt.e.bindNull(5);
                } else {
                    stmt.e.bindString(5, value.noticeLink);
                }
            }
        };
    }

}
