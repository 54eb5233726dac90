// Stands in for Material's BottomSheetCallback (the slide offset dropped by R8).
package app.ui;

import android.view.View;

public abstract class SheetCallback {
    public abstract void onLayout(View view);

    public abstract void onSlide(View view);

    public abstract void onStateChanged(View view, int state);
}
