// Stands in for Material's MaterialButton: a plain button that can be checked (in a toggle group).
package com.google.android.material.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {
    private boolean checked;

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        // No drawable refresh or listeners, unlike Material's button.
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
