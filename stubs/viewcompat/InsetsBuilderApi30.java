// Stands in for androidx.core's WindowInsetsCompat.Builder implementation (InsetsBuilderApi30): the insets being built.
package viewcompat;

import android.view.WindowInsets;

public class InsetsBuilderApi30 {
    public final WindowInsets.Builder builder = new WindowInsets.Builder();
}
