// Stands in for Material's SwipeDismissBehavior: a child dragged sideways by touch fades out between the alpha
// distances g and h (fractions of its width); let go past half its width it leaves and the dismiss listener b hears
// it, else it comes back. Swipe direction e: 0 start to end, 1 end to start, 2 either; w: any view may be swiped.
package com.google.android.material.behavior;

import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import dismiss.DismissListener;

public class SwipeDismissBehavior extends CoordinatorLayout.Behavior {
    public float g;
    public float h;
    public int e;
    public DismissListener b;
    private float downX;
    private int originalLeft;

    public boolean w(View view) {
        return true;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!w(child) || event.getX() < child.getLeft() || event.getX() >= child.getRight()
                    || event.getY() < child.getTop() || event.getY() >= child.getBottom()) {
                return false;
            }
            downX = event.getX();
            originalLeft = child.getLeft();
            return true;
        }
        int width = child.getWidth();
        int dx = Math.round(event.getX() - downX);
        // the start is the left in LTR, the right in RTL
        int toEnd = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? -dx : dx;
        if (e == 0 && toEnd < 0 || e == 1 && toEnd > 0) {
            dx = 0;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            child.offsetLeftAndRight(originalLeft + dx - child.getLeft());
            float fraction = Math.abs(dx) / (float) width;
            child.setAlpha(fraction <= g ? 1f : fraction >= h ? 0f : 1f - (fraction - g) / (h - g));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean dismiss = action == MotionEvent.ACTION_UP && Math.abs(dx) >= width / 2;
            // Moves the view at once, where Material settles it with an animation and also takes
            // fling speed into account.
            child.offsetLeftAndRight(originalLeft + (dismiss ? Integer.signum(dx) * width : 0) - child.getLeft());
            child.setAlpha(dismiss ? 0f : 1f);
            if (dismiss && b != null) {
                b.onDismiss(child);
            }
        }
        return true;
    }
}
