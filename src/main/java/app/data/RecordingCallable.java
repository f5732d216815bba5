package app.data;

import android.database.Cursor;

import g.r.k_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class RecordingCallable implements Callable<List<Recording>> {
    public final k_2 statement;
    public final RecordingDaoImpl dao;
    // As in ConfigCallable, the statement is reused across calls and statement.b() runs only at
    // finalization.
    public void finalize() {
        statement.b();
    }

    public RecordingCallable(RecordingDaoImpl dao, k_2 statement) {
        this.dao = dao;
        this.statement = statement;
    }

    public List<Recording> call() {
        // Every row is returned in the query's order; an empty table gives an empty list, never
        // null.
        Cursor _cursor = g.r.q.b.a(dao.database, statement, false, null);
        try {
            final int _cursorIndexOfId = g.b.k.q.a(_cursor, "id");
            final int _cursorIndexOfPackageName = g.b.k.q.a(_cursor, "package");
            final int _cursorIndexOfName = g.b.k.q.a(_cursor, "name");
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
            // Closed in finally, also when reading a row throws.
            _cursor.close();
        }
    }
}
