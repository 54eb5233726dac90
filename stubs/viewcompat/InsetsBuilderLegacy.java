// Stands in for androidx.core's WindowInsetsCompat.Builder implementation (InsetsBuilderLegacy): the insets being built.
package viewcompat;

import android.view.WindowInsets;

public class InsetsBuilderLegacy {
    public final WindowInsets.Builder builder = new WindowInsets.Builder();
}
