package app.data;

import g.r.b;
import g.r.c_2;
import g.r.i_2;
import g.t.a.f.f_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordingDaoImpl implements RecordingDao {
    public final i_2 database;

    public final c_2<Recording> insertionAdapterOfRecording;

    public final b<Recording> deletionAdapterOfRecording;

    public final b<Recording> updateAdapterOfRecording;

    public RecordingDaoImpl(i_2 database) {
        this.database = database;
        insertionAdapterOfRecording = new c_2<Recording>(database) {
            public String c() {
                // nullif turns id 0 into NULL so AUTOINCREMENT picks a new id: Recording(0, ...)
                // adds a row, Recording(5, ...) replaces row 5.
                return "INSERT OR REPLACE INTO `recording` (`id`,`package`,`name`) VALUES (nullif(?, "
                        + "0),?,?)";
            }

            @Override
            public void a(f_2 stmt, Recording value) {
                stmt.e.bindLong(1, value.id);
                // package and name are NOT NULL in the table, so a null here makes the statement
                // fail.
                if (value.packageName == null) {
                    stmt.e.bindNull(2);
                } else {
                    stmt.e.bindString(2, value.packageName);
                }
                if (value.name == null) {
                    stmt.e.bindNull(3);
                } else {
                    stmt.e.bindString(3, value.name);
                }
            }
        };
        deletionAdapterOfRecording = new b<Recording>(database) {
            public String c() {
                // Matches by id alone; the other fields of value are ignored.
                return "DELETE FROM `recording` WHERE `id` = ?";
            }

            @Override
            public void a(f_2 stmt, Recording value) {
                stmt.e.bindLong(1, value.id);
            }
        };
        updateAdapterOfRecording = new b<Recording>(database) {
            public String c() {
                // id is bound to both SET and WHERE, so an update never changes a row's id; OR
                // ABORT stops the statement on a constraint violation.
                return "UPDATE OR ABORT `recording` SET `id` = ?,`package` = ?,`name` = ? WHERE "
                        + "`id` = ?";
            }

            @Override
            public void a(f_2 stmt, Recording value) {
                stmt.e.bindLong(1, value.id);
                if (value.packageName == null) {
                    stmt.e.bindNull(2);
                } else {
                    stmt.e.bindString(2, value.packageName);
                }
                if (value.name == null) {
                    stmt.e.bindNull(3);
                } else {
                    stmt.e.bindString(3, value.name);
                }
                stmt.e.bindLong(4, value.id);
            }
        };
    }
}
