/*
 * Builds four LiveData streams once, when the class loads, and each one reruns its query whenever
 * Room's invalidation tracker reports a change to its table. Each stream takes its DAO from the
 * app-wide database instance and casts it to its implementation to reach __db. It also acquires a
 * query object here that the matching callable keeps for its lifetime.
 */
package app.data;

import androidx.lifecycle.LiveData;

import fun.tooling.App;
import fun.tooling.model.AppDatabase;

import androidx.room.RoomSQLiteQuery;

import java.util.List;

// Shared live queries over the app database; each one refreshes when its table changes.
public final class DatabaseLiveData {
    public static final DatabaseLiveData INSTANCE = new DatabaseLiveData();
    public static final LiveData<User> users;
    public static final LiveData<Config> configs;
    public static final LiveData<List<Task>> tasks;
    public static final LiveData<List<Recording>> recordings;
    static {
        // The cast needs getTaskDao() to return a TaskDaoImpl; anything else throws
        // ClassCastException during class initialization.
        TaskDaoImpl taskDao = (TaskDaoImpl) AppDatabase.Companion.getInstance(App.getInstance()).getTaskDao();
        // 0 is the number of bind arguments; the ORDER BY groups tasks by package and keeps
        // ascending id order within each package.
        RoomSQLiteQuery taskQuery = RoomSQLiteQuery.acquire("SELECT * FROM task ORDER BY packageName, id", 0);
        // The string array names the tables whose changes rerun the query, and false means the
        // query does not run inside a transaction.
        tasks = taskDao.__db.getInvalidationTracker().createLiveData(new String[]{"task"}, false, new TaskQuery(taskDao, taskQuery));
        UserDaoImpl userDao = (UserDaoImpl) AppDatabase.Companion.getInstance(App.getInstance()).getUserDao();
        RoomSQLiteQuery userQuery = RoomSQLiteQuery.acquire("SELECT * FROM user", 0);
        users = userDao.__db.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new UserQuery(userDao, userQuery));
        ConfigDaoImpl configDao = (ConfigDaoImpl) AppDatabase.Companion.getInstance(App.getInstance()).getConfigDao();
        RoomSQLiteQuery configQuery = RoomSQLiteQuery.acquire("SELECT * FROM config", 0);
        // configs holds the first config row, or null while the table is empty.
        configs = configDao.__db.getInvalidationTracker().createLiveData(new String[]{"config"}, false, new ConfigCallable(configDao, configQuery));
        RecordingDaoImpl recordingDao = (RecordingDaoImpl) AppDatabase.Companion.getInstance(App.getInstance()).getRecordingDao();
        // Recordings come sorted by package column, then by ascending id.
        RoomSQLiteQuery recordingQuery = RoomSQLiteQuery.acquire("SELECT * FROM recording ORDER BY package, id", 0);
        recordings = recordingDao.__db.getInvalidationTracker().createLiveData(new String[]{"recording"}, false,
                new RecordingCallable(recordingDao, recordingQuery));
    }
}
