// Stands in for Material's SideSheetBehavior: lays its sheet out at the offset of its state (3 expanded, 5 hidden),
// drags it by touch through app.sidesheet.SideSheetDragCallback (the ViewDragHelper's work done in place, without
// the settle animation), offers expand and dismiss accessibility actions, and saves its state.
package com.google.android.material.sidesheet;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.AbsSavedState;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.sidesheet.SideSheetDragCallback;
import app.sidesheet.SideSheetEdgeHelper;
import app.sidesheet.SideSheetSavedState;
import app.sidesheet.SideSheetStateClickListener;

import coordinator.ChildLayoutParams;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

public class SideSheetBehavior extends CoordinatorLayout.Behavior {
    public SideSheetEdgeHelper a = new SideSheetEdgeHelper(this, 1);
    public boolean g = true;
    public int h = 5;
    public float k = 0.1f;
    public int l;
    public int m;
    public int n;
    public int o;
    public WeakReference<View> p;
    public WeakReference<View> q;
    public final Set<SideSheetCallback> v = new LinkedHashSet<>();
    public final SideSheetDragCallback dragCallback = new SideSheetDragCallback(this);
    private VelocityTracker velocity;
    private float lastX;

    /** The sibling whose margin on the sheet's side follows the sheet. */
    public void setCoplanarSiblingView(View view) {
        q = new WeakReference<>(view);
    }

    /** setState: 3 or 5, settled at once when the sheet is laid out. */
    public void x(int state) {
        if (state == 1 || state == 2) {
            throw new IllegalArgumentException("STATE_" + (state == 1 ? "DRAGGING" : "SETTLING") + " should not be set externally.");
        }
        View child = p != null ? p.get() : null;
        if (child == null) {
            y(state);
        } else {
            z(child, state, false);
        }
    }

    /** setStateInternal: stores the state, shows or hides the sheet and tells the callbacks. */
    public void y(int state) {
        if (h == state) {
            return;
        }
        h = state;
        View child = p != null ? p.get() : null;
        if (child == null) {
            return;
        }
        child.setVisibility(state == 5 ? View.INVISIBLE : View.VISIBLE);
        for (SideSheetCallback callback : v) {
            callback.onStateChanged(child, state);
        }
    }

    /** startSettling: moves the sheet to the offset of the state, as the drag helper reports a move, then sets it. */
    public void z(View child, int state, boolean releasing) {
        // The releasing flag is ignored, and the sheet jumps straight to the offset. Material
        // settles a released view or smooth-slides an idle one, and it stays in state 2 until the
        // slide ends.
        int left = offset(state);
        child.offsetLeftAndRight(left - child.getLeft());
        dragCallback.onViewPositionChanged(child, left, child.getTop());
        y(state);
    }

    private int offset(int state) {
        if (state == 3) {
            return a.getExpandedOffset();
        } else if (state == 5) {
            return a.getHiddenOffset();
        }
        throw new IllegalArgumentException("Invalid state to get outer edge offset: " + state);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        if (p == null) {
            p = new WeakReference<>(child);
            int gravity = Gravity.getAbsoluteGravity(((ChildLayoutParams) child.getLayoutParams()).gravity, layoutDirection);
            a = new SideSheetEdgeHelper(this, (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? 0 : 1);
            child.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (h != 3) {
                        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_EXPAND);
                    }
                    if (h != 5) {
                        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_DISMISS);
                    }
                }

                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle arguments) {
                    int state = action == AccessibilityNodeInfo.ACTION_EXPAND ? 3 : action == AccessibilityNodeInfo.ACTION_DISMISS ? 5 : 0;
                    if (state == 0 || state == h) {
                        return super.performAccessibilityAction(host, action, arguments);
                    }
                    return new SideSheetStateClickListener(SideSheetBehavior.this, state).perform(host);
                }
            });
        }
        l = child.getWidth();
        m = parent.getWidth();
        n = a.getParentEdge(parent);
        o = a.getSideMargin((ViewGroup.MarginLayoutParams) child.getLayoutParams());
        child.setVisibility(h == 5 ? View.INVISIBLE : View.VISIBLE);
        if (h == 3 || h == 5) {
            child.offsetLeftAndRight(offset(h) - child.getLeft());
        }
        // Returns true without asking the parent to lay the child out first, which Material's
        // onLayoutChild does before it offsets the sheet.
        return true;
    }

    /** The drag helper's work: capture on down, clamped moves, release with the pointer's velocity in px/s. */
    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Only the touch's x is tested against the sheet, whereas ViewDragHelper's hit test
            // also checks y.
            if (child.getVisibility() != View.VISIBLE || event.getX() < child.getLeft() || event.getX() >= child.getRight()
                    || !dragCallback.tryCaptureView(child, event.getPointerId(0))) {
                return false;
            }
            velocity = VelocityTracker.obtain();
            lastX = event.getX();
            dragCallback.onViewDragStateChanged(1);
        } else if (velocity == null) {
            return false;
        }
        velocity.addMovement(event);
        if (action == MotionEvent.ACTION_MOVE) {
            int left = dragCallback.clampViewPositionHorizontal(child, child.getLeft() + Math.round(event.getX() - lastX));
            int top = dragCallback.clampViewPositionVertical(child, child.getTop());
            lastX = event.getX();
            child.offsetLeftAndRight(left - child.getLeft());
            dragCallback.onViewPositionChanged(child, left, top);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A cancel is released here with the tracked velocity, and no minimum or maximum fling
            // limit is applied. ViewDragHelper releases a cancelled drag with zero velocity and
            // clamps the velocity it reports.
            velocity.computeCurrentVelocity(1000);
            float xvel = velocity.getXVelocity();
            float yvel = velocity.getYVelocity();
            velocity.recycle();
            velocity = null;
            dragCallback.onViewReleased(child, xvel, yvel);
            dragCallback.onViewDragStateChanged(0);
        }
        return true;
    }

    public Parcelable onSaveInstanceState(CoordinatorLayout parent, View child) {
        return new SideSheetSavedState(AbsSavedState.EMPTY_STATE, this);
    }

    /** A sheet saved while dragging or settling comes back hidden. */
    public void onRestoreInstanceState(CoordinatorLayout parent, View child, Parcelable state) {
        int saved = ((SideSheetSavedState) state).state;
        h = saved == 1 || saved == 2 ? 5 : saved;
    }
}
