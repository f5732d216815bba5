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
        View findViewById = findViewById(R.id.progress);
        progressBar = (ProgressBar) findViewById;
        View findViewById2 = findViewById(R.id.error);
        errorButton = (Button) findViewById2;
        View findViewById3 = findViewById(R.id.empty);
        emptyText = (TextView) findViewById3;
    }

    /**
     * Same setup as the one-argument constructor; this is the one used when the view is declared
     * in XML.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.loading, this);
        View findViewById = findViewById(R.id.progress);
        ProgressBar progressBar = (ProgressBar) findViewById;
        this.progressBar = progressBar;
        View findViewById2 = findViewById(R.id.error);
        Button errorButton = (Button) findViewById2;
        this.errorButton = errorButton;
        View findViewById3 = findViewById(R.id.empty);
        TextView emptyText = (TextView) findViewById3;
        this.emptyText = emptyText;
    }

    // Clicks go to the retry button rather than the whole view
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The frame itself never gets a listener, and passing null clears the button's listener.
        errorButton.setOnClickListener(listener);
    }
}
