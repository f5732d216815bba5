/*
 * Kotlin no-argument function object that saves a new recording under the given name. invoke gets
 * the app database and runs InsertRecordTask inside one transaction, so the recording and all its
 * turns are stored together or not at all.
 */
package app.pay;

import fun.tooling.model.AppDatabase;
import fun.tooling.ui.RecordActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RecordSaveAction extends Lambda implements Function0 {
    public final RecordActivity activity;
    public final String name;

    public RecordSaveAction(RecordActivity activity, String name) {
        super(0);
        this.activity = activity;
        this.name = name;
    }

    @Override
    public Object invoke() {
        final AppDatabase database = AppDatabase.Companion.getInstance(activity);
        database.runInTransaction(new InsertRecordTask(this, database));
        return Unit.INSTANCE;
    }
}
