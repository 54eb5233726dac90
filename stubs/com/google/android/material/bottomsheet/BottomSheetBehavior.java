// Stands in for Material's BottomSheetBehavior: the sheet stays where its coordinator lays it (expanded at the
// bottom), painted by its shape (i) when it has one; each layout is told to the sheet callbacks (W); B(view) is
// the behaviour of a coordinator's child.
package com.google.android.material.bottomsheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui.SheetCallback;

import coordinator.ChildLayoutParams;

import java.util.ArrayList;

import shape.ShapeDrawable;

public class BottomSheetBehavior extends CoordinatorLayout.Behavior {
    public final ArrayList<SheetCallback> W = new ArrayList<>();
    public ShapeDrawable i;

    public static BottomSheetBehavior B(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ChildLayoutParams) || !(((ChildLayoutParams) params).behavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        return (BottomSheetBehavior) ((ChildLayoutParams) params).behavior;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        if (i != null && child.getBackground() != i) {
            child.setBackground(i);
        }
        for (SheetCallback callback : new ArrayList<>(W)) {
            callback.onLayout(child);
        }
        return true;
    }
}
