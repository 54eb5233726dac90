// Stands in for Material ViewUtils.OnApplyWindowInsetsListener (insets with the view's initial padding).
package padding;

import android.view.View;

import app.layout.InsetsState;
import insets.WindowInsetsCompat;

public interface InsetsApplier {
    WindowInsetsCompat apply(View view, WindowInsetsCompat insets, InsetsState initialPadding);
}
