// Stands in for Material's ExtendedFloatingActionButton: its original height (L) and collapsed size (E, D).
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.widget.Button;

public class ExtendedFloatingActionButton extends Button {
    public int L;
    public int E;
    public int D;

    public ExtendedFloatingActionButton(Context context) {
        super(context);
    }
}
