/*
 * Runs a prepared Room query on TaskDaoImpl's database and builds one Task per row, in cursor
 * order. Each row sets id, packageName, position, name and recordingId. Every Task starts from the
 * no-argument constructor, so its turns list is empty and its code is 0.
 */
package app.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import kotlin.jvm.internal.Intrinsics;

public class TaskQuery implements Callable {
    public final TaskDaoImpl dao;
    public final RoomSQLiteQuery _statement;

    @Override
    public Object call() {
        Cursor cursor = DBUtil.query(dao.__db, _statement, false, null);
        try {
            // Column indexes are looked up once by name before the loop. A missing column throws
            // before any row is read.
            int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int indexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "packageName");
            int indexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int indexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int indexOfRecording = CursorUtil.getColumnIndexOrThrow(cursor, "recording");
            // getCount sizes the list, and a query with no rows returns an empty list.
            ArrayList<Task> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Task task = new Task();
                task.id = cursor.getInt(indexOfId);
                String packageName = cursor.getString(indexOfPackageName);
                // packageName and name must not be null
                Intrinsics.checkParameterIsNotNull(packageName, "<set-?>");
                task.packageName = packageName;
                // The isNull check keeps a NULL column as a null Integer instead of reading it as
                // a number.
                task.position = cursor.isNull(indexOfPosition) ? null : Integer.valueOf(cursor.getInt(indexOfPosition));
                String name = cursor.getString(indexOfName);
                Intrinsics.checkParameterIsNotNull(name, "<set-?>");
                task.name = name;
                task.recordingId = cursor.isNull(indexOfRecording) ? null : Integer.valueOf(cursor.getInt(indexOfRecording));
                list.add(task);
            }
            return list;
        } finally {
            // The cursor is closed even when a NULL packageName or name makes the check above
            // throw.
            cursor.close();
        }
    }

    public TaskQuery(TaskDaoImpl dao, RoomSQLiteQuery _statement) {
        this.dao = dao;
        this._statement = _statement;
    }

    /**
     * Releases the prepared query when this object is collected.
     */
    @Override
    public void finalize() {
        _statement.release();
    }
}
