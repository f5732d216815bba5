package g.a;

import androidx.activity.OnBackPressedDispatcher;

import androidx.lifecycle.LifecycleOwner;

/**
 * Adds b(), which returns the dispatcher for back presses.
 */
public interface c_2 extends LifecycleOwner {
    OnBackPressedDispatcher b();
}
