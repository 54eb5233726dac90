/*
 * Moves the sheet's side margin from startMargin toward 0 as a ValueAnimator advances. On each
 * frame it writes the left margin for side 0 and the right margin for any other side, then
 * requests layout.
 */
package app.sidesheet;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import animation.Interpolation;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class MarginAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator animator) {
        SideSheetEdgeHelper edgeHelper = behavior.a;
        // The margin is interpolated from startMargin toward 0 by the animated fraction, so the
        // fraction fixes the margin written on each frame.
        int margin = Interpolation.lerp(animator.getAnimatedFraction(), startMargin, 0);
        if (edgeHelper.side == 0) {
            params.leftMargin = margin;
        } else {
            params.rightMargin = margin;
        }
        // A change to the margin fields takes effect only after a layout pass, so layout is
        // requested on every frame.
        child.requestLayout();
    }

    public final SideSheetBehavior behavior;

    public final ViewGroup.MarginLayoutParams params;

    public final int startMargin;

    public final View child;

    public MarginAnimatorUpdateListener(@NonNull SideSheetBehavior behavior, @NonNull ViewGroup.MarginLayoutParams params, int startMargin,
                                 @NonNull View child) {
        super();
        this.behavior = behavior;
        this.params = params;
        this.startMargin = startMargin;
        this.child = child;
    }
}
