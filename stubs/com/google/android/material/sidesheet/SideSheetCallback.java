// Stands in for Material's SideSheetCallback: told of the sheet's state changes and slides.
package com.google.android.material.sidesheet;

import android.view.View;

public abstract class SideSheetCallback {
    public abstract void onStateChanged(View sheet, int newState);

    public abstract void onSlide(View sheet, float slideOffset);
}
