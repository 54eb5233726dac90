// Stands in for androidx.core's WindowInsetsCompat.Impl: whether the insets are consumed.
package viewcompat;

import android.view.WindowInsets;

public class InsetsImpl {
    public final WindowInsets insets;

    public InsetsImpl(WindowInsets insets) {
        this.insets = insets;
    }

    public boolean isConsumed() {
        return insets.isConsumed();
    }
}
