package fun.tooling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fun.tooling.R;

/**
 * Holds a progress bar, retry button and empty text from R.layout.loading, added to this frame as
 * children.
 */
public final class LoadingView extends FrameLayout {
    public final ProgressBar progressBar;
    public final Button errorButton;
    public final TextView emptyText;

    public LoadingView(Context context) {
        super(context);

        // Inflating with this view as root attaches the layout's views, so findViewById below can
        // find them; an id of another view type throws ClassCastException.
        LayoutInflater.from(getContext()).inflate(R.layout.loading, this);
        progressBar = findViewById(R.id.progress);
        errorButton = findViewById(R.id.error);
        emptyText = findViewById(R.id.empty);
    }

    /**
     * Same setup as the one-argument constructor; this is the one used when the view is declared
     * in XML.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.loading, this);
        progressBar = findViewById(R.id.progress);
        errorButton = findViewById(R.id.error);
        emptyText = findViewById(R.id.empty);
    }

    // Clicks go to the retry button rather than the whole view
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The frame itself never gets a listener, and passing null clears the button's listener.
        errorButton.setOnClickListener(listener);
    }
}
