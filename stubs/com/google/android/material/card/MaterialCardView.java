// Stands in for Material's MaterialCardView: a checkable CardView (CardImpl) whose drawable state shows the check.
package com.google.android.material.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import card.CardImpl;

public class MaterialCardView extends CardImpl implements Checkable {
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private boolean checked;

    public MaterialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Ignores isCheckable and notifies no listener, unlike Material's card.
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        return checked ? mergeDrawableStates(state, CHECKED) : state;
    }
}
