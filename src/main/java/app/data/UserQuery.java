/*
 * Runs a prepared Room query on UserDaoImpl's database and returns the first row as a User. It
 * returns null when the query yields no rows, and ignores any rows after the first.
 */
package app.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public class UserQuery implements Callable {
    public final UserDaoImpl dao;
    public final RoomSQLiteQuery _statement;

    @Override
    public Object call() {
        User user = null;
        Cursor cursor = DBUtil.query(dao.__db, _statement, false, null);
        try {
            int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int indexOfToken = CursorUtil.getColumnIndexOrThrow(cursor, "token");
            int indexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int indexOfAvatar = CursorUtil.getColumnIndexOrThrow(cursor, "avatar");
            int indexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            // moveToFirst is false on an empty cursor, which leaves user null.
            if (cursor.moveToFirst()) {
                String id = cursor.getString(indexOfId);
                String token = cursor.getString(indexOfToken);
                String name = cursor.getString(indexOfName);
                String avatar = cursor.getString(indexOfAvatar);
                long time = cursor.getLong(indexOfTime);
                user = new User(id, token, name, avatar, time);
            }
        } finally {
            // The cursor is closed even if the User constructor throws for a NULL string column.
            cursor.close();
        }
        return user;
    }

    public UserQuery(UserDaoImpl dao, RoomSQLiteQuery _statement) {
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
