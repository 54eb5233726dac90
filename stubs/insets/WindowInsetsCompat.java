// Stands in for androidx.core's WindowInsetsCompat, wrapping the framework insets.
package insets;

import android.view.WindowInsets;

public class WindowInsetsCompat {
    public final WindowInsets insets;

    public WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public int getSystemWindowInsetTop() {
        return insets.getSystemWindowInsetTop();
    }
}
