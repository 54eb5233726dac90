// Stands in for androidx.core's OnApplyWindowInsetsListener under both method
// names; an implementation overrides one and the other calls it.
package insets;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    default WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return onApplyInsets(view, insets);
    }

    default WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets) {
        return onApplyWindowInsets(view, insets);
    }
}
