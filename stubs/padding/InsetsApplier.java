// Stands in for Material ViewUtils.OnApplyWindowInsetsListener (insets with the view's
// initial padding) under both method names; an implementation overrides one and the other calls it.
package padding;

import android.view.View;

import insets.WindowInsetsCompat;

public interface InsetsApplier {
    default WindowInsetsCompat apply(View view, WindowInsetsCompat insets, RelativePadding initialPadding) {
        return applyWithPadding(view, insets, initialPadding);
    }

    default WindowInsetsCompat applyWithPadding(View view, WindowInsetsCompat insets, RelativePadding initialPadding) {
        return apply(view, insets, initialPadding);
    }
}
