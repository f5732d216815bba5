package fun.tooling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fun.tooling.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A row of minus and add buttons with a value text. It only reports taps through listener and
 * never changes valueText itself.
 */
public final class NumberView extends LinearLayout
        implements View.OnClickListener {
    public final ImageButton addButton;
    public final ImageButton minusButton;
    public final TextView valueText;
    public Function1<? super Boolean, Unit> listener;

    public NumberView(Context context) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with this view as root makes the layout's views children of this horizontal
        // row.
        LayoutInflater.from(getContext()).inflate(R.layout.number, this);
        addButton = findViewById(R.id.add);
        minusButton = findViewById(R.id.minus);
        valueText = findViewById(R.id.text);
        // Both buttons route to this view's onClick, which tells them apart by id.
        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.number, this);
        addButton = findViewById(R.id.add);
        minusButton = findViewById(R.id.minus);
        valueText = findViewById(R.id.text);
        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
    }

    // Reports true for the add button and false for the minus button
    @Override public void onClick(View view) {
        // A null view gives a null id, so neither branch matches and nothing is reported.
        Integer viewId = (view != null) ? view.getId() : null;
        if ((viewId != null) && (viewId == R.id.add)) {
            // With no listener set, the tap is dropped.
            final Function1<? super Boolean, Unit> callback = listener;
            if (callback == null) return;
            callback.invoke(true);
            return;
        }
        if ((viewId != null) && (viewId == R.id.minus)) {
            final Function1<? super Boolean, Unit> callback = listener;
            if (callback == null) return;
            callback.invoke(false);
            return;
        }
    }

    /**
     * The cast is unchecked but holds in use, because a function over a supertype of Boolean
     * accepts any Boolean.
     */
    @SuppressWarnings("unchecked")
    public final Function1<Boolean, Unit> getListener() {
        return (Function1<Boolean, Unit>) listener;
    }

    public final void setListener(Function1<? super Boolean, Unit> listener) {
        this.listener = listener;
    }
}
