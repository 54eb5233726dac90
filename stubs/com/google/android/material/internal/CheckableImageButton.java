// Stands in for Material's CheckableImageButton: an image button that is checkable (i) and checked; its
// accessibility is app.ui.ViewAccessibilityDelegate type 2.
package com.google.android.material.internal;

import android.content.Context;
import android.widget.Checkable;
import android.widget.ImageButton;

import app.ui.ViewAccessibilityDelegate;

import viewcompat.ViewCompatImpl;

public class CheckableImageButton extends ImageButton implements Checkable {
    public boolean i = true;
    private boolean checked;

    public CheckableImageButton(Context context) {
        super(context);
        ViewCompatImpl.setAccessibilityDelegate(this, new ViewAccessibilityDelegate(2, this));
    }

    @Override
    public void setChecked(boolean checked) {
        if (i && this.checked != checked) {
            this.checked = checked;
            // This stub does not override onCreateDrawableState, so the refresh adds no checked
            // state. Material's button adds the checked state and also sends a content-changed
            // accessibility event.
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
