// Stands in for Material's AppBarLayout as its insets listener reads it: the last insets (k), the status-bar
// foreground (y_3) and the top inset.
package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import insets.WindowInsetsCompat;

public class AppBarLayout extends LinearLayout {
    public WindowInsetsCompat k;
    public Drawable y_3;

    public AppBarLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public int getTopInset() {
        return k != null ? k.getSystemWindowInsetTop() : 0;
    }
}
