/*
 * Stores a new recording and its steps: run inserts a Recording built from the activity's pName
 * and the chosen name, then inserts a copy of every turn from the activity, tagged with the new
 * row id and its position. RecordSaveAction runs it inside runInTransaction, so each insert's own
 * begin/end pair nests inside that outer transaction.
 */
package app.pay;

import fun.tooling.model.AppDatabase;

import app.data.Recording;
import app.data.RecordingDaoImpl;
import app.data.Turn;
import app.data.TurnDaoImpl;

public final class InsertRecordTask implements Runnable {
    public final RecordSaveAction action;
    public final AppDatabase database;

    public InsertRecordTask(RecordSaveAction action, AppDatabase database) {
        this.action = action;
        this.database = database;
    }

    @Override
    public final void run() {
        RecordingDaoImpl recordingDao = (RecordingDaoImpl) database.getRecordingDao();
        Recording recording = new Recording(0,
                action.activity.pName, action.name);
        long id;
        recordingDao.__db.assertNotSuspendingTransaction();
        recordingDao.__db.beginTransaction();
        try {
            // The returned row id, not the 0 passed to the constructor, is what links the turns to
            // this recording.
            id = recordingDao.__insertionAdapterOfRecording.insertAndReturnId(recording);
            recordingDao.__db.setTransactionSuccessful();
        } finally {
            recordingDao.__db.endTransaction();
        }

        int order = 0;
        for (Turn turn : action.activity.turns) {
            TurnDaoImpl turnDao = (TurnDaoImpl) database.getTurnDao();
            // Turn takes the recording id as an int, so the long row id is narrowed; the second
            // value is the turn's index, 0 for the first turn, 1 for the next, keeping the
            // recorded order.
            Turn copy = new Turn((int) id, order,
                    turn.type, turn.page, turn.x, turn.y, turn.text, turn.delay);
            turnDao.__db.assertNotSuspendingTransaction();
            turnDao.__db.beginTransaction();
            try {
                turnDao.__insertionAdapterOfTurn.insert(copy);
                turnDao.__db.setTransactionSuccessful();
            } finally {
                turnDao.__db.endTransaction();
            }
            order++;
        }
    }
}
