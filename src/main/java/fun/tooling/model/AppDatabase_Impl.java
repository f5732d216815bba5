package fun.tooling.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.AppDatabaseOpenHelper;
import app.data.ConfigDao;
import app.data.ConfigDaoImpl;
import app.data.RecordingDao;
import app.data.RecordingDaoImpl;
import app.data.TaskDao;
import app.data.TaskDaoImpl;
import app.data.TurnDao;
import app.data.TurnDaoImpl;
import app.data.UserDao;
import app.data.UserDaoImpl;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    private volatile RecordingDao _recordingDao;
    private volatile TurnDao _turnDao;
    private volatile TaskDao _taskDao;
    private volatile UserDao _userDao;
    private volatile ConfigDao _configDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // No older schema exists, so the legacy hash is the identity hash itself.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config,
                new AppDatabaseOpenHelper(this, 1), "e44a3bcb465ffd2204949cc811b30367",
                "e44a3bcb465ffd2204949cc811b30367");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // Called by AppDatabaseOpenHelper.onOpen: the database must be set before the invalidation
    // tracker starts, or live queries never update.
    public void onOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user", "task", "config",
                "recording", "turn");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `user`");
            _db.execSQL("DELETE FROM `task`");
            _db.execSQL("DELETE FROM `config`");
            _db.execSQL("DELETE FROM `recording`");
            _db.execSQL("DELETE FROM `turn`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public RecordingDao getRecordingDao() {
        if (_recordingDao != null) {
            return _recordingDao;
        } else {
            synchronized (this) {
                if (_recordingDao == null) {
                    _recordingDao = new RecordingDaoImpl(this);
                }
                return _recordingDao;
            }
        }
    }

    @Override
    public TurnDao getTurnDao() {
        if (_turnDao != null) {
            return _turnDao;
        } else {
            synchronized (this) {
                if (_turnDao == null) {
                    _turnDao = new TurnDaoImpl(this);
                }
                return _turnDao;
            }
        }
    }

    @Override
    public TaskDao getTaskDao() {
        if (_taskDao != null) {
            return _taskDao;
        } else {
            synchronized (this) {
                if (_taskDao == null) {
                    _taskDao = new TaskDaoImpl(this);
                }
                return _taskDao;
            }
        }
    }

    @Override
    public UserDao getUserDao() {
        if (_userDao != null) {
            return _userDao;
        } else {
            synchronized (this) {
                if (_userDao == null) {
                    _userDao = new UserDaoImpl(this);
                }
                return _userDao;
            }
        }
    }

    @Override
    public ConfigDao getConfigDao() {
        if (_configDao != null) {
            return _configDao;
        } else {
            synchronized (this) {
                if (_configDao == null) {
                    _configDao = new ConfigDaoImpl(this);
                }
                return _configDao;
            }
        }
    }
}
