/*
 * Runs the prepared config query against the DAO's database and maps the first result row to a
 * Config, or returns null when the query yields no rows. DatabaseLiveData hands an instance to
 * Room's invalidation tracker, which calls call() again each time the config table changes, so one
 * statement object serves every run.
 */
package app.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class ConfigCallable implements Callable<Config> {
    public final RoomSQLiteQuery statement;
    public final ConfigDaoImpl dao;
    // The statement lives as long as this callable and is reused on every call; statement.release() runs
    // only once, when the object is finalized.
    public void finalize() {
        statement.release();
    }

    public ConfigCallable(ConfigDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    public Config call() {
        Config _result = null;
        // false asks DBUtil not to copy the cursor into memory, and null means no cancellation
        // signal.
        Cursor _cursor = DBUtil.query(dao.__db, statement, false, null);
        try {
            // Indices are looked up by name, so the query must select these columns; a missing one
            // throws IllegalArgumentException.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
            final int _cursorIndexOfNoticeText = CursorUtil.getColumnIndexOrThrow(_cursor, "notice_text");
            final int _cursorIndexOfNoticeLink = CursorUtil.getColumnIndexOrThrow(_cursor, "notice_link");
            // Only the first row is mapped; any further rows are ignored.
            if(_cursor.moveToFirst()) {
                final short _tmpId;
                _tmpId = _cursor.getShort(_cursorIndexOfId);
                final short _tmpVersion;
                _tmpVersion = _cursor.getShort(_cursorIndexOfVersion);
                final int _tmpFlag;
                _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
                final String _tmpNoticeText;
                _tmpNoticeText = _cursor.getString(_cursorIndexOfNoticeText);
                final String _tmpNoticeLink;
                _tmpNoticeLink = _cursor.getString(_cursorIndexOfNoticeLink);
                _result = new Config(_tmpId,_tmpVersion,_tmpFlag,_tmpNoticeText,_tmpNoticeLink);
            }
        } finally {
            // Closing in finally keeps a mapping failure from leaking the cursor.
            _cursor.close();
        }
        return _result;
    }
}
