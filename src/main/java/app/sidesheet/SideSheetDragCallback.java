/*
 * Drives dragging of a side sheet for a drag helper. Horizontal movement is clamped to
 * side-dependent bounds and vertical movement is pinned. Each move is copied into the sheet's side
 * margin, and the slide offset is reported to every registered callback. On release, the code
 * chooses target state 3 or 5 from velocity and position and passes it to behavior.z.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.sidesheet.SideSheetCallback;

import dragging.DragCallback;

import java.util.Set;

import util.Utils;

public final class SideSheetDragCallback extends DragCallback {
    @Override
    public final int clampViewPositionHorizontal(@NonNull View child, int left) {
        // Side 0 clamps the left edge between -behavior.l and behavior.o. Any other side clamps it
        // between the expanded offset and behavior.m.
        switch (behavior.a.side) {
            case 0 -> {
                int minLeft = - behavior.a.behavior.l;
                return Utils.clamp(left, minLeft, behavior.a.behavior.o);
            }
            default -> {
                int minLeft = behavior.a.getExpandedOffset();
                return Utils.clamp(left, minLeft, behavior.a.behavior.m);
            }
        }
    }

    @Override
    public final int clampViewPositionVertical(@NonNull View child, int top) {
        // Returning the current top keeps the view from moving vertically.
        return child.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(@NonNull View child) {
        return behavior.l + behavior.o;
    }

    @Override
    public final void onViewPositionChanged(@NonNull View changedView, int left, int top) {
        // The margin update is skipped when the sheet reference is unset or cleared, or when it
        // has no margin layout params.
        View sheet = behavior.q != null ? (View) behavior.q.get() : null;
        if (sheet != null) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) sheet.getLayoutParams();
            if (params != null) {
                int changedViewLeft = changedView.getLeft();
                int changedViewRight = changedView.getRight();
                switch (behavior.a.side) {
                    case 0 -> {
                        if (changedViewLeft <= behavior.a.behavior.m) {
                            params.leftMargin = changedViewRight;
                        }
                    }
                    default -> {
                        // On the right side the margin is the distance from the left edge to
                        // behavior.m. For example, m = 1080 and left = 800 give a rightMargin of
                        // 280.
                        if (changedViewLeft <= behavior.a.behavior.m) {
                            params.rightMargin =  behavior.a.behavior.m - changedViewLeft;
                        }
                    }
                }
                sheet.setLayoutParams(params);
            }
        }
        Set<?> callbacks = behavior.v;
        if (!callbacks.isEmpty()) {
            // The offset is computed once per move and the same value goes to every callback.
            float slideOffset = behavior.a.computeSlideOffset(left);

            for (Object callback : callbacks) {
                ((SideSheetCallback) callback).onSlide(changedView, slideOffset);
            }
        }
    }

    @Override
    public final void onViewReleased(@NonNull View child, float xvel, float yvel) {
        int targetState;
        // Outward velocity picks 3 straight away. Past the threshold, a horizontal fling or a
        // position past the hide midpoint picks 5. Slow or mostly vertical releases go to the
        // nearer offset, and the remaining fast horizontal inward releases pick 5.
        if (behavior.a.isDraggingOutward(xvel)) {
            targetState = 3;
        } else {
            if (behavior.a.isDraggedPastThreshold(child, xvel)) {
                if (behavior.a.isHorizontalFling(xvel, yvel) ||
                        behavior.a.isPastHideThreshold(child)) {
                    targetState = 5;
                } else {
                    targetState = 3;
                }
            } else if (xvel == 0f || !(Math.abs(xvel) > Math.abs(yvel))) {
                int currentLeft = child.getLeft();
                // As a worked case, left = 600 with expanded 400 and hidden 1080 gives 200 < 480,
                // so state 3 is chosen.
                if (Math.abs(currentLeft - behavior.a.getExpandedOffset()) <
                        Math.abs(currentLeft - behavior.a.getHiddenOffset())) {
                    targetState = 3;
                } else {
                    targetState = 5;
                }
            } else {
                targetState = 5;
            }
        }
        behavior.z(child, targetState, true);
    }

    @Override
    public final boolean tryCaptureView(@NonNull View child, int pointerId) {
        // No capture happens while behavior.h is 1. Otherwise only the view held by behavior.p can
        // be captured.
        if (behavior.h == 1) {
            return false;
        }
        return behavior.p != null && behavior.p.get() == child;
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        // behavior.y(1) is called only when state 1 is reported and behavior.g is set.
        if (state == 1) {
            if (behavior.g) {
                behavior.y(1);
            }
        }
    }

    public final SideSheetBehavior behavior;

    public SideSheetDragCallback(@NonNull SideSheetBehavior behavior) {
        super();
        this.behavior = behavior;
    }
}
