// Compile-only stand-in for Material's BottomSheetBehavior (callbacks W, shape i, from B); [widget-internals] makes it work.
package com.google.android.material.bottomsheet;

import android.view.View;

import java.util.ArrayList;

import shape.ShapeDrawable;

public class BottomSheetBehavior {
    public final ArrayList W = new ArrayList();
    public ShapeDrawable i;

    public static BottomSheetBehavior B(View view) {
        throw new UnsupportedOperationException("no bottom sheet yet");
    }
}
