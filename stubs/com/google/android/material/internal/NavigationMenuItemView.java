// Stands in for Material's NavigationMenuItemView: a navigation drawer row whose item may be checkable (B); its
// accessibility is app.ui.ViewAccessibilityDelegate type 3.
package com.google.android.material.internal;

import android.content.Context;
import android.widget.FrameLayout;

import app.ui.ViewAccessibilityDelegate;

import viewcompat.ViewCompatImpl;

public class NavigationMenuItemView extends FrameLayout {
    public boolean B;

    public NavigationMenuItemView(Context context) {
        super(context);
        ViewCompatImpl.setAccessibilityDelegate(this, new ViewAccessibilityDelegate(3, this));
    }
}
