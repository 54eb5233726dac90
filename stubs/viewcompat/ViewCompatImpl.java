// Stand-in for androidx.core's ViewCompat (the background tint, an accessibility delegate, an insets listener).
package viewcompat;

import android.content.res.ColorStateList;
import android.view.View;

import insets.OnApplyWindowInsetsListener;
import insets.WindowInsetsCompat;

public final class ViewCompatImpl {
    public static ColorStateList getBackgroundTintList(View view) {
        return view.getBackgroundTintList();
    }

    /**
     * Null always clears the delegate here, whereas androidx may install a fresh default compat
     * delegate instead.
     */
    public static void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
        view.setAccessibilityDelegate(delegate == null ? null : delegate.bridge);
    }

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener == null ? null
                : (v, insets) -> listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).insets);
    }
}
