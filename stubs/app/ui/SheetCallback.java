// Compile-only stand-in for Material's BottomSheetCallback (slide offset dropped); [widget-internals].
package app.ui;

import android.view.View;

public abstract class SheetCallback {
    public abstract void onLayout(View view);

    public abstract void onSlide(View view);

    public abstract void onStateChanged(View view, int state);
}
