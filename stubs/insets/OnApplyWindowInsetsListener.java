// Stands in for androidx.core's OnApplyWindowInsetsListener.
package insets;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
