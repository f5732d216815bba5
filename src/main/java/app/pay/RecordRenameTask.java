/*
 * Applies a rename in two steps. First it writes the activity's current Recording object back
 * through the recording DAO's update adapter. Then it runs the task DAO's prepared update, binding
 * the new name as parameter 1 and that recording's id as parameter 2. Each step runs in its own
 * transaction.
 */
package app.pay;

import fun.tooling.model.AppDatabase;

import app.data.Recording;
import app.data.RecordingDaoImpl;
import app.data.TaskDaoImpl;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class RecordRenameTask implements Runnable {
    public final RenameAction owner;
    public final AppDatabase database;

    public RecordRenameTask(RenameAction owner, AppDatabase database) {
        this.owner = owner;
        this.database = database;
    }

    @Override
    public final void run() {
        RecordingDaoImpl recordingDao = (RecordingDaoImpl) database.getRecordingDao();
        Recording recording = owner.activity.recording;
        recordingDao.__db.assertNotSuspendingTransaction();
        recordingDao.__db.beginTransaction();
        try {
            recordingDao.__updateAdapterOfRecording.handle(recording);
            recordingDao.__db.setTransactionSuccessful();
        } finally {
            recordingDao.__db.endTransaction();
        }

        TaskDaoImpl taskDao = (TaskDaoImpl) database.getTaskDao();
        int id = owner.activity.recording.id;
        String name = owner.name;
        taskDao.__db.assertNotSuspendingTransaction();
        // The statement comes from the DAO's shared holder and must be handed back through
        // release.
        SupportSQLiteStatement statement = taskDao.__preparedStmtOfUpdate.acquire();
        if (name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }
        statement.bindLong(2, id);
        taskDao.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            taskDao.__db.setTransactionSuccessful();
        } finally {
            taskDao.__db.endTransaction();
            // Released in finally after the transaction ends, so the statement goes back even when
            // the update throws.
            taskDao.__preparedStmtOfUpdate.release(statement);
        }
    }
}
