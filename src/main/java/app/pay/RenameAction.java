package app.pay;

import fun.tooling.model.AppDatabase;
import fun.tooling.ui.RecordActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RenameAction extends Lambda implements Function0 {
    public final RecordActivity activity;
    public final String name;

    public RenameAction(RecordActivity activity, String name) {
        super(0);
        this.activity = activity;
        this.name = name;
    }

    @Override
    public Object invoke() {
        final AppDatabase database = AppDatabase.Companion.getInstance(activity);
        // The recording and the tasks that use it are renamed in one transaction.
        database.runInTransaction(new RecordRenameTask(this, database));
        return Unit.INSTANCE;
    }
}
