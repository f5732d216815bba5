package g.a;

import androidx.activity.OnBackPressedDispatcher;

import g.n.h_2;

/**
 * Adds b(), which returns the dispatcher for back presses.
 */
public interface c_2 extends h_2 {
    OnBackPressedDispatcher b();
}
