// Stands in for androidx.core's WindowInsetsCompat, wrapping the framework insets.
package insets;

import android.view.WindowInsets;

import java.util.Objects;

import viewcompat.InsetsImpl;

public class WindowInsetsCompat {
    public final WindowInsets insets;
    public final InsetsImpl impl;

    public WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
        this.impl = new InsetsImpl(insets);
    }

    public int getSystemWindowInsetTop() {
        return insets.getSystemWindowInsetTop();
    }

    public int topInset() {
        return getSystemWindowInsetTop();
    }

    public int leftInset() {
        return insets.getSystemWindowInsetLeft();
    }

    public int rightInset() {
        return insets.getSystemWindowInsetRight();
    }

    public int bottomInset() {
        return insets.getSystemWindowInsetBottom();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WindowInsetsCompat && Objects.equals(insets, ((WindowInsetsCompat) o).insets);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(insets);
    }
}
