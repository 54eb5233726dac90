// Stands in for androidx's CoordinatorLayout: a FrameLayout whose children's behaviours (ChildLayoutParams.behavior)
// place them after the frame's layout and take the touches; r and s are the last insets and whether the status bar
// background is drawn.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import coordinator.ChildLayoutParams;
import insets.WindowInsetsCompat;

public class CoordinatorLayout extends FrameLayout {
    public WindowInsetsCompat r;
    public boolean s;
    private View touchChild;

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static Behavior behaviorOf(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        return params instanceof ChildLayoutParams ? ((ChildLayoutParams) params).behavior : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed as in a FrameLayout first, and a behaviour may then move them; in
        // androidx a behaviour that returns true replaces the default placement.
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Behavior behavior = behaviorOf(child);
            if (behavior != null && child.getVisibility() != GONE) {
                behavior.onLayoutChild(this, child, getLayoutDirection());
            }
        }
    }

    /** A touch goes to the behaviour that takes its down event, topmost child first, until it ends. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchChild = null;
            for (int i = getChildCount() - 1; i >= 0 && touchChild == null; i--) {
                View child = getChildAt(i);
                Behavior behavior = behaviorOf(child);
                if (behavior != null && behavior.onTouchEvent(this, child, event)) {
                    touchChild = child;
                }
            }
            return touchChild != null || super.onTouchEvent(event);
        }
        boolean handled = touchChild != null && behaviorOf(touchChild).onTouchEvent(this, touchChild, event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touchChild = null;
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ChildLayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new ChildLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Stands in for CoordinatorLayout.Behavior: lays out and drags its child. */
    public abstract static class Behavior {
        public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
            return false;
        }

        public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
            return false;
        }
    }
}
