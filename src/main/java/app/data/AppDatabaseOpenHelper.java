/*
 * Creates and checks the SQLite schema behind the app database, acting as Room's open-helper
 * delegate. createAllTables() issues the CREATE statements for five tables and stores an identity
 * hash. onValidateSchema() reads each table back through TableInfo and compares it with an
 * expected description, stopping at the first table that differs. onOpen() turns on foreign key
 * enforcement for the connection before handing it to the database object, so the cascading
 * deletes from recording to task and turn take effect. dropAllTables() removes the five entity
 * tables.
 */
package app.data;

import fun.tooling.model.AppDatabase_Impl;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The CREATE statements in createAllTables() and the expected descriptions in onValidateSchema()
 * must change together; otherwise onValidateSchema() reports a mismatch.
 */
public class AppDatabaseOpenHelper extends RoomOpenHelper.Delegate {
    /**
     * The Room database object that onOpen() notifies once foreign keys are on for the connection.
     */
    public final AppDatabase_Impl database;
    /**
     * version goes to the Room delegate as the schema version this helper describes, next to the
     * identity hash written in createAllTables().
     */
    public AppDatabaseOpenHelper(AppDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    // Creates all tables and records the schema identity hash.
    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // user rows are keyed by a text id, and every column is NOT NULL, which matches the
        // notNull true entries for user in onValidateSchema().
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` TEXT NOT NULL, `token` TEXT NOT NULL,"
                + " `name` TEXT NOT NULL, `avatar` TEXT NOT NULL, `time` INTEGER NOT NULL,"
                + " PRIMARY KEY(`id`))");
        // task ids come from AUTOINCREMENT, while position and recording may hold NULL; once
        // foreign keys are on, deleting a recording row deletes each task whose recording column
        // points at it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `task` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT"
                + " NULL, `packageName` TEXT NOT NULL, `position` INTEGER,"
                + " `name` TEXT NOT NULL, `recording` INTEGER, FOREIGN KEY(`recording`)"
                + " REFERENCES `recording`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes task.recording, the child column of the foreign key declared just above.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_task_recording` ON `task` (`recording`)");
        // notice_text and notice_link are the only nullable config columns, which fits the
        // nullable String fields that ConfigDaoImpl binds.
        db.execSQL("CREATE TABLE IF NOT EXISTS `config` (`id` INTEGER NOT NULL, `version` INTEGER"
                + " NOT NULL, `flag` INTEGER NOT NULL, `notice_text` TEXT, `notice_link` TEXT,"
                + " PRIMARY KEY(`id`))");
        // recording is the parent of task.recording and turn.id; SQLite accepts those tables
        // naming it before it exists because foreign keys are checked only when rows change.
        db.execSQL("CREATE TABLE IF NOT EXISTS `recording` (`id` INTEGER PRIMARY KEY AUTOINCREMENT"
                + " NOT NULL, `package` TEXT NOT NULL, `name` TEXT NOT NULL)");
        // The composite key (id, order) lets one recording id own many turns told apart by order;
        // order is quoted because ORDER is an SQL keyword.
        db.execSQL("CREATE TABLE IF NOT EXISTS `turn` (`id` INTEGER NOT NULL, `order` INTEGER NOT"
                + " NULL, `type` INTEGER NOT NULL, `page` TEXT NOT NULL, `x` INTEGER NOT NULL,"
                + " `y` INTEGER NOT NULL, `text` TEXT NOT NULL, `delay` INTEGER NOT NULL,"
                + " PRIMARY KEY(`id`, `order`), FOREIGN KEY(`id`) REFERENCES `recording`(`id`) ON"
                + " UPDATE NO ACTION ON DELETE CASCADE )");
        // Room reads the hash stored here when the database opens to tell whether the stored
        // schema matches this helper.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                + "identity_hash TEXT)");
        // OR REPLACE on the fixed id keeps a single row however often createAllTables() runs.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42,"
                + " 'e44a3bcb465ffd2204949cc811b30367')");
    }

    // Compares every table in the database with the expected schema.
    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // TableInfo.Column takes the name, the type affinity, notNull, the 1-based primary key
        // position (0 when not part of the key) and the default value; for user only id is a key
        // column.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(5);
        _columnsUser.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsUser.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, 1));
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsUser.put("avatar", new TableInfo.Column("avatar", "TEXT", true, 0, null, 1));
        _columnsUser.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // TableInfo.read loads the live columns, foreign keys and indices of user, so equals()
        // compares the whole table shape and not only the column names.
        final TableInfo _existingUser = TableInfo.read(db, "user");
        // Returning here leaves the later tables unchecked; the message shows the expected and
        // found descriptions side by side.
        if (! _infoUser.equals(_existingUser)) {
            return new RoomOpenHelper.ValidationResult(false, "user(fun.tooling.model.User).\n"
                    + " Expected:\n" + _infoUser + "\n"
                    + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsTask = new HashMap<String, TableInfo.Column>(5);
        _columnsTask.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTask.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 0, null, 1));
        // False because position and recording lack NOT NULL; true here would fail against every
        // database built by createAllTables().
        _columnsTask.put("position", new TableInfo.Column("position", "INTEGER", false, 0, null, 1));
        _columnsTask.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsTask.put("recording", new TableInfo.Column("recording", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTask = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the on-delete action, the on-update action, the
        // child columns and the parent columns, mirroring task's FOREIGN KEY(recording) REFERENCES
        // recording(id).
        _foreignKeysTask.add(new TableInfo.ForeignKey("recording", "CASCADE", "NO ACTION",Arrays.asList("recording"),Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTask = new HashSet<TableInfo.Index>(1);
        // Must equal the CREATE INDEX in createAllTables() by name and column.
        _indicesTask.add(new TableInfo.Index("index_task_recording", false, Arrays.asList("recording")));
        final TableInfo _infoTask = new TableInfo("task", _columnsTask, _foreignKeysTask, _indicesTask);
        final TableInfo _existingTask = TableInfo.read(db, "task");
        if (! _infoTask.equals(_existingTask)) {
            return new RoomOpenHelper.ValidationResult(false, "task(fun.tooling.model.Task).\n"
                    + " Expected:\n" + _infoTask + "\n"
                    + " Found:\n" + _existingTask);
        }
        final HashMap<String, TableInfo.Column> _columnsConfig = new HashMap<String, TableInfo.Column>(5);
        _columnsConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsConfig.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        _columnsConfig.put("flag", new TableInfo.Column("flag", "INTEGER", true, 0, null, 1));
        // The two notice columns are nullable, matching the config CREATE statement.
        _columnsConfig.put("notice_text", new TableInfo.Column("notice_text", "TEXT", false, 0, null, 1));
        _columnsConfig.put("notice_link", new TableInfo.Column("notice_link", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfig = new TableInfo("config", _columnsConfig, _foreignKeysConfig, _indicesConfig);
        final TableInfo _existingConfig = TableInfo.read(db, "config");
        if (! _infoConfig.equals(_existingConfig)) {
            return new RoomOpenHelper.ValidationResult(false, "config(fun.tooling.model.Config).\n"
                    + " Expected:\n" + _infoConfig + "\n"
                    + " Found:\n" + _existingConfig);
        }
        final HashMap<String, TableInfo.Column> _columnsRecording = new HashMap<String, TableInfo.Column>(3);
        // recording has a single key column, id; package is the column name in SQL even though the
        // Java field is packageName.
        _columnsRecording.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRecording.put("package", new TableInfo.Column("package", "TEXT", true, 0, null, 1));
        _columnsRecording.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecording = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecording = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecording = new TableInfo("recording", _columnsRecording, _foreignKeysRecording, _indicesRecording);
        final TableInfo _existingRecording = TableInfo.read(db, "recording");
        if (! _infoRecording.equals(_existingRecording)) {
            return new RoomOpenHelper.ValidationResult(false, "recording(fun.tooling.model.Recording).\n"
                    + " Expected:\n" + _infoRecording + "\n"
                    + " Found:\n" + _existingRecording);
        }
        final HashMap<String, TableInfo.Column> _columnsTurn = new HashMap<String, TableInfo.Column>(8);
        _columnsTurn.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // order takes key position 2 after id at 1, mirroring PRIMARY KEY(id, order); swapping the
        // positions would no longer match the table.
        _columnsTurn.put("order", new TableInfo.Column("order", "INTEGER", true, 2, null, 1));
        _columnsTurn.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsTurn.put("page", new TableInfo.Column("page", "TEXT", true, 0, null, 1));
        _columnsTurn.put("x", new TableInfo.Column("x", "INTEGER", true, 0, null, 1));
        _columnsTurn.put("y", new TableInfo.Column("y", "INTEGER", true, 0, null, 1));
        _columnsTurn.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
        _columnsTurn.put("delay", new TableInfo.Column("delay", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTurn = new HashSet<TableInfo.ForeignKey>(1);
        // Here the child column is turn's own id, which is also the first key column, so each turn
        // belongs to the recording with the same id.
        _foreignKeysTurn.add(new TableInfo.ForeignKey("recording", "CASCADE", "NO ACTION",Arrays.asList("id"),Arrays.asList("id")));
        // createAllTables() creates no index on turn, so the expected set is empty.
        final HashSet<TableInfo.Index> _indicesTurn = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTurn = new TableInfo("turn", _columnsTurn, _foreignKeysTurn, _indicesTurn);
        final TableInfo _existingTurn = TableInfo.read(db, "turn");
        if (! _infoTurn.equals(_existingTurn)) {
            return new RoomOpenHelper.ValidationResult(false, "turn(fun.tooling.model.Turn).\n"
                    + " Expected:\n" + _infoTurn + "\n"
                    + " Found:\n" + _existingTurn);
        }
        // Reached only when all five tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // IF EXISTS lets the drop succeed when a table is already gone.
        db.execSQL("DROP TABLE IF EXISTS `user`");
        db.execSQL("DROP TABLE IF EXISTS `task`");
        db.execSQL("DROP TABLE IF EXISTS `config`");
        db.execSQL("DROP TABLE IF EXISTS `recording`");
        db.execSQL("DROP TABLE IF EXISTS `turn`");
    }

    /**
     * Nothing runs here; all table setup happens in createAllTables().
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
    }

    // SQLite ignores the foreign keys above unless they are turned on for the connection.
    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys = ON");
        database.onOpen(db);
    }
}
