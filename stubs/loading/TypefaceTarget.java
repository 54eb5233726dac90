// Compile-only stand-in for androidx.core's ResourcesCompat.FontCallback target ([runtime-internals]); kept out of a
// package named "fonts", whose folder on the class path would hide Robolectric's fonts from native graphics.
package loading;

import android.graphics.Typeface;

public interface TypefaceTarget {
    void applyTypeface(Typeface typeface);
}
