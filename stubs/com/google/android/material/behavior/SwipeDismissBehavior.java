// Stands in for Material's SwipeDismissBehavior (alpha distances g, h, swipe direction e, dismiss listener b; any
// view may be swiped away, w); the swipe itself is not handled here.
package com.google.android.material.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import dismiss.DismissListener;

public class SwipeDismissBehavior extends CoordinatorLayout.Behavior {
    public float g;
    public float h;
    public int e;
    public DismissListener b;

    public boolean w(View view) {
        return true;
    }
}
