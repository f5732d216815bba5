/*
 * Runs a prepared Room query on TurnDaoImpl's database and turns every result row into a Turn. It
 * returns them as an ArrayList in cursor order.
 */
package app.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class TurnQuery implements Callable {
    public final TurnDaoImpl dao;
    public final RoomSQLiteQuery _statement;

    @Override
    public Object call() {
        Cursor cursor = DBUtil.query(dao.__db, _statement, false, null);
        ArrayList<Turn> list;
        try {
            // Every column index is resolved once by name before the loop, so a missing column
            // throws before any row is read.
            int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int indexOfOrder = CursorUtil.getColumnIndexOrThrow(cursor, "order");
            int indexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int indexOfPage = CursorUtil.getColumnIndexOrThrow(cursor, "page");
            int indexOfX = CursorUtil.getColumnIndexOrThrow(cursor, "x");
            int indexOfY = CursorUtil.getColumnIndexOrThrow(cursor, "y");
            int indexOfText = CursorUtil.getColumnIndexOrThrow(cursor, "text");
            int indexOfDelay = CursorUtil.getColumnIndexOrThrow(cursor, "delay");
            // The list is sized to the row count; no rows gives an empty list.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                int id = cursor.getInt(indexOfId);
                int order = cursor.getInt(indexOfOrder);
                int type = cursor.getInt(indexOfType);
                String page = cursor.getString(indexOfPage);
                int x = cursor.getInt(indexOfX);
                int y = cursor.getInt(indexOfY);
                String text = cursor.getString(indexOfText);
                long delay = cursor.getLong(indexOfDelay);
                list.add(new Turn(id, order, type, page, x, y, text, delay));
            }
        } finally {
            // The cursor is closed even if the Turn constructor throws for a NULL page or text
            // column.
            cursor.close();
        }
        return list;
    }

    public TurnQuery(TurnDaoImpl dao, RoomSQLiteQuery _statement) {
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
