// Stands in for Material's MaterialButtonToggleGroup: a row of buttons, each of which gets
// app.ui.ViewAccessibilityDelegate type 1 (its column among the visible buttons); d(i) = isChildVisible.
package com.google.android.material.button;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.ViewAccessibilityDelegate;

import viewcompat.ViewCompatImpl;

public class MaterialButtonToggleGroup extends LinearLayout {
    public MaterialButtonToggleGroup(Context context) {
        super(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Non-button children are kept here, where Material's group logs them and leaves them out.
        super.addView(child, index, params);
        if (child instanceof MaterialButton) {
            ViewCompatImpl.setAccessibilityDelegate(child, new ViewAccessibilityDelegate(1, this));
        }
    }

    public boolean d(int index) {
        return getChildAt(index).getVisibility() != View.GONE;
    }
}
