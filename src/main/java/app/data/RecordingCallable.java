/*
 * Runs the recording query and turns each result row into a Recording, returning them in query
 * order. With no rows the result is an empty list, not null. DatabaseLiveData passes an instance
 * to Room's invalidation tracker, which calls call() again whenever the recording table changes.
 */
package app.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class RecordingCallable implements Callable<List<Recording>> {
    public final RoomSQLiteQuery statement;
    public final RecordingDaoImpl dao;
    // As in ConfigCallable, the statement is reused across calls and statement.release() runs only at
    // finalization.
    public void finalize() {
        statement.release();
    }

    public RecordingCallable(RecordingDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    public List<Recording> call() {
        Cursor _cursor = DBUtil.query(dao.__db, statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // The SQL column package fills the packageName field.
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            // getCount() presizes the list; the cursor starts before the first row, so
            // moveToNext() visits each row exactly once.
            List<Recording> _result = new ArrayList<Recording>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Recording _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item = new Recording(_tmpId,_tmpPackageName,_tmpName);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
