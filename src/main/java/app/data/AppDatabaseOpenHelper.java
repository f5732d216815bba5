package app.data;

import fun.tooling.model.AppDatabase_Impl;

import g.r.j_2.b;
import g.r.q.c_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The CREATE statements in a() and the expected descriptions in b() must change together;
 * otherwise b() reports a mismatch.
 */
public class AppDatabaseOpenHelper extends g.r.j_2.a {
    public final AppDatabase_Impl database;
    public AppDatabaseOpenHelper(AppDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    // Creates all tables and records the schema identity hash.
    @Override
    public void a(g.t.a.b _db) {
        // Statements run through db.e, so _db must be this concrete type or the cast throws.
        final g.t.a.f.a db = (g.t.a.f.a) _db;
        // IF NOT EXISTS turns each statement into a no-op for an existing table, so existing rows
        // survive.
        db.e.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` TEXT NOT NULL, `token` TEXT NOT NULL,"
                + " `name` TEXT NOT NULL, `avatar` TEXT NOT NULL, `time` INTEGER NOT NULL,"
                + " PRIMARY KEY(`id`))");
        // SQLite accepts a reference to a table created later, so task may precede recording. With
        // foreign keys enforced, deleting a recording deletes its tasks.
        db.e.execSQL("CREATE TABLE IF NOT EXISTS `task` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT"
                + " NULL, `packageName` TEXT NOT NULL, `position` INTEGER,"
                + " `name` TEXT NOT NULL, `recording` INTEGER, FOREIGN KEY(`recording`)"
                + " REFERENCES `recording`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.e.execSQL("CREATE INDEX IF NOT EXISTS `index_task_recording` ON `task` (`recording`)");
        db.e.execSQL("CREATE TABLE IF NOT EXISTS `config` (`id` INTEGER NOT NULL, `version` INTEGER"
                + " NOT NULL, `flag` INTEGER NOT NULL, `notice_text` TEXT, `notice_link` TEXT,"
                + " PRIMARY KEY(`id`))");
        db.e.execSQL("CREATE TABLE IF NOT EXISTS `recording` (`id` INTEGER PRIMARY KEY AUTOINCREMENT"
                + " NOT NULL, `package` TEXT NOT NULL, `name` TEXT NOT NULL)");
        // order is an SQL keyword, usable only because it is quoted. The key (id, order) allows
        // one row per order value within each recording.
        db.e.execSQL("CREATE TABLE IF NOT EXISTS `turn` (`id` INTEGER NOT NULL, `order` INTEGER NOT"
                + " NULL, `type` INTEGER NOT NULL, `page` TEXT NOT NULL, `x` INTEGER NOT NULL,"
                + " `y` INTEGER NOT NULL, `text` TEXT NOT NULL, `delay` INTEGER NOT NULL,"
                + " PRIMARY KEY(`id`, `order`), FOREIGN KEY(`id`) REFERENCES `recording`(`id`) ON"
                + " UPDATE NO ACTION ON DELETE CASCADE )");
        db.e.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                + "identity_hash TEXT)");
        // OR REPLACE on the fixed id keeps a single row however often a() runs.
        db.e.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42,"
                + " 'e44a3bcb465ffd2204949cc811b30367')");
    }

    // Compares every table in the database with the expected schema.
    @Override
    public b b(g.t.a.b _db) {
        // Tables are checked in turn and the first mismatch returns at once, so later tables go
        // unchecked.
        final g.t.a.b db = _db;
        final HashMap<String, g.r.q.c_2.a> _columnsUser = new HashMap<String, g.r.q.c_2.a>(5);
        // The boolean follows NOT NULL and the integer follows PRIMARY KEY position in the CREATE
        // statement; 0 means outside the key.
        _columnsUser.put("id", new g.r.q.c_2.a("id", "TEXT", true, 1, null, 1));
        _columnsUser.put("token", new g.r.q.c_2.a("token", "TEXT", true, 0, null, 1));
        _columnsUser.put("name", new g.r.q.c_2.a("name", "TEXT", true, 0, null, 1));
        _columnsUser.put("avatar", new g.r.q.c_2.a("avatar", "TEXT", true, 0, null, 1));
        _columnsUser.put("time", new g.r.q.c_2.a("time", "INTEGER", true, 0, null, 1));
        final HashSet<g.r.q.c_2.b> _foreignKeysUser = new HashSet<g.r.q.c_2.b>(0);
        final HashSet<g.r.q.c_2.d> _indicesUser = new HashSet<g.r.q.c_2.d>(0);
        final c_2 _infoUser = new c_2("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final c_2 _existingUser = c_2.a(db, "user");
        if (! _infoUser.equals(_existingUser)) {
            // The message names the table and class and prints both descriptions, showing which
            // column, key or index differs.
            return new b(false, "user(fun.tooling.model.User).\n"
                    + " Expected:\n" + _infoUser + "\n"
                    + " Found:\n" + _existingUser);
        }
        final HashMap<String, g.r.q.c_2.a> _columnsTask = new HashMap<String, g.r.q.c_2.a>(5);
        _columnsTask.put("id", new g.r.q.c_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsTask.put("packageName", new g.r.q.c_2.a("packageName", "TEXT", true, 0, null, 1));
        // False because position and recording lack NOT NULL; true here would fail against every
        // database built by a().
        _columnsTask.put("position", new g.r.q.c_2.a("position", "INTEGER", false, 0, null, 1));
        _columnsTask.put("name", new g.r.q.c_2.a("name", "TEXT", true, 0, null, 1));
        _columnsTask.put("recording", new g.r.q.c_2.a("recording", "INTEGER", false, 0, null, 1));
        final HashSet<g.r.q.c_2.b> _foreignKeysTask = new HashSet<g.r.q.c_2.b>(1);
        // Mirrors FOREIGN KEY(recording) REFERENCES recording(id) with ON DELETE CASCADE and ON
        // UPDATE NO ACTION.
        _foreignKeysTask.add(new g.r.q.c_2.b("recording", "CASCADE", "NO ACTION",Arrays.asList("recording"),Arrays.asList("id")));
        final HashSet<g.r.q.c_2.d> _indicesTask = new HashSet<g.r.q.c_2.d>(1);
        // Must equal the CREATE INDEX in a() by name and column.
        _indicesTask.add(new g.r.q.c_2.d("index_task_recording", false, Arrays.asList("recording")));
        final c_2 _infoTask = new c_2("task", _columnsTask, _foreignKeysTask, _indicesTask);
        final c_2 _existingTask = c_2.a(db, "task");
        if (! _infoTask.equals(_existingTask)) {
            return new b(false, "task(fun.tooling.model.Task).\n"
                    + " Expected:\n" + _infoTask + "\n"
                    + " Found:\n" + _existingTask);
        }
        final HashMap<String, g.r.q.c_2.a> _columnsConfig = new HashMap<String, g.r.q.c_2.a>(5);
        _columnsConfig.put("id", new g.r.q.c_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsConfig.put("version", new g.r.q.c_2.a("version", "INTEGER", true, 0, null, 1));
        _columnsConfig.put("flag", new g.r.q.c_2.a("flag", "INTEGER", true, 0, null, 1));
        _columnsConfig.put("notice_text", new g.r.q.c_2.a("notice_text", "TEXT", false, 0, null, 1));
        _columnsConfig.put("notice_link", new g.r.q.c_2.a("notice_link", "TEXT", false, 0, null, 1));
        final HashSet<g.r.q.c_2.b> _foreignKeysConfig = new HashSet<g.r.q.c_2.b>(0);
        final HashSet<g.r.q.c_2.d> _indicesConfig = new HashSet<g.r.q.c_2.d>(0);
        final c_2 _infoConfig = new c_2("config", _columnsConfig, _foreignKeysConfig, _indicesConfig);
        final c_2 _existingConfig = c_2.a(db, "config");
        if (! _infoConfig.equals(_existingConfig)) {
            return new b(false, "config(fun.tooling.model.Config).\n"
                    + " Expected:\n" + _infoConfig + "\n"
                    + " Found:\n" + _existingConfig);
        }
        final HashMap<String, g.r.q.c_2.a> _columnsRecording = new HashMap<String, g.r.q.c_2.a>(3);
        _columnsRecording.put("id", new g.r.q.c_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsRecording.put("package", new g.r.q.c_2.a("package", "TEXT", true, 0, null, 1));
        _columnsRecording.put("name", new g.r.q.c_2.a("name", "TEXT", true, 0, null, 1));
        final HashSet<g.r.q.c_2.b> _foreignKeysRecording = new HashSet<g.r.q.c_2.b>(0);
        final HashSet<g.r.q.c_2.d> _indicesRecording = new HashSet<g.r.q.c_2.d>(0);
        final c_2 _infoRecording = new c_2("recording", _columnsRecording, _foreignKeysRecording, _indicesRecording);
        final c_2 _existingRecording = c_2.a(db, "recording");
        if (! _infoRecording.equals(_existingRecording)) {
            return new b(false, "recording(fun.tooling.model.Recording).\n"
                    + " Expected:\n" + _infoRecording + "\n"
                    + " Found:\n" + _existingRecording);
        }
        final HashMap<String, g.r.q.c_2.a> _columnsTurn = new HashMap<String, g.r.q.c_2.a>(8);
        _columnsTurn.put("id", new g.r.q.c_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsTurn.put("order", new g.r.q.c_2.a("order", "INTEGER", true, 2, null, 1));
        _columnsTurn.put("type", new g.r.q.c_2.a("type", "INTEGER", true, 0, null, 1));
        _columnsTurn.put("page", new g.r.q.c_2.a("page", "TEXT", true, 0, null, 1));
        _columnsTurn.put("x", new g.r.q.c_2.a("x", "INTEGER", true, 0, null, 1));
        _columnsTurn.put("y", new g.r.q.c_2.a("y", "INTEGER", true, 0, null, 1));
        _columnsTurn.put("text", new g.r.q.c_2.a("text", "TEXT", true, 0, null, 1));
        _columnsTurn.put("delay", new g.r.q.c_2.a("delay", "INTEGER", true, 0, null, 1));
        final HashSet<g.r.q.c_2.b> _foreignKeysTurn = new HashSet<g.r.q.c_2.b>(1);
        // turn reuses its id column as the reference to recording.id, while task uses a separate
        // recording column.
        _foreignKeysTurn.add(new g.r.q.c_2.b("recording", "CASCADE", "NO ACTION",Arrays.asList("id"),Arrays.asList("id")));
        final HashSet<g.r.q.c_2.d> _indicesTurn = new HashSet<g.r.q.c_2.d>(0);
        final c_2 _infoTurn = new c_2("turn", _columnsTurn, _foreignKeysTurn, _indicesTurn);
        final c_2 _existingTurn = c_2.a(db, "turn");
        if (! _infoTurn.equals(_existingTurn)) {
            return new b(false, "turn(fun.tooling.model.Turn).\n"
                    + " Expected:\n" + _infoTurn + "\n"
                    + " Found:\n" + _existingTurn);
        }
        return new b(true, null);
    }
}
