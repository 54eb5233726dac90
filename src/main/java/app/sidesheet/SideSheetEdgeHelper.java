/*
 * Computes edge-dependent offsets and gesture tests for a sheet on the left edge (side 0) or the
 * right edge. It uses behavior's l, m, n, o and k values. The drag callback uses these methods for
 * clamping, release decisions and slide offsets, and the margin animator reads side from it.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

import core.SheetDelegate;

public final class SideSheetEdgeHelper extends SheetDelegate {
    // 0 anchors the sheet to the left edge, any other value to the right edge
    public final int side;
    public final SideSheetBehavior behavior;

    public final int getChildOffset(@NonNull View view) {
        // On side 0 the result is the right edge plus behavior.o; on the right side it is the left
        // edge minus behavior.o.
        return side == 0 ? view.getRight() + behavior.o : view.getLeft() - behavior.o;
    }

    public final int getHiddenOffset() {
        // Side 0 is -l - o, so l = 300 and o = 20 give -320. The right side uses behavior.m
        // directly.
        return side == 0 ? - behavior.l - behavior.o: behavior.m;
    }

    public final int getExpandedOffset() {
        // On the right side, m = 1080, l = 300 and o = 20 give max(0, 760) = 760. Both sides are
        // floored at 0.
        return side == 0 ? Math.max(0, behavior.n + behavior.o) : Math.max(0, getHiddenOffset() - behavior.l - behavior.o);
    }

    public SideSheetEdgeHelper(SideSheetBehavior behavior, int edge) {
        super();
        this.side = edge;
        this.behavior = behavior;
    }

    public final int getParentEdge(@NonNull CoordinatorLayout parent) {
        return side == 0 ? parent.getLeft() : parent.getRight();
    }

    public final int getSideMargin(@NonNull ViewGroup.MarginLayoutParams layoutParams) {
        return side == 0 ? layoutParams.leftMargin : layoutParams.rightMargin;
    }

    public final boolean isHorizontalFling(float xVelocity, float yVelocity) {
        // Both sides run the same test: the horizontal speed must beat the vertical speed and
        // exceed 500. For example, x = 600 with y = 200 passes.
        return side == 0 ? Math.abs(xVelocity) > Math.abs(yVelocity)
                && Math.abs(xVelocity) > 500 : Math.abs(xVelocity) > Math.abs(yVelocity) && Math.abs(xVelocity) > 500;

    }

    public final boolean isDraggingOutward(float velocity) {
        return side == 0 ? velocity > 0 : velocity < 0;
    }

    public final boolean isDraggedPastThreshold(@NonNull View child, float velocity) {
        return side == 0 ? Math.abs(child.getLeft() + behavior.k *
                velocity) > 0.5f : Math.abs(child.getRight() + behavior.k *
                velocity) > 0.5f;

    }

    public final boolean isPastHideThreshold(@NonNull View child) {
        // Each side compares one edge of the child with a midpoint between the expanded and hidden
        // offsets, using integer division.
        return side == 0 ? child.getRight() <
                (getExpandedOffset() - getHiddenOffset()) / 2 :
                child.getLeft() >  (getHiddenOffset() + getExpandedOffset()) / 2;

    }

    public final int getSideMarginLayout(@NonNull ViewGroup.MarginLayoutParams layoutParams) {
        return side == 0 ? layoutParams.leftMargin : layoutParams.rightMargin;
    }

    public final float computeSlideOffset(int left) {
        // On the right side, hidden 1080, expanded 760 and left 920 give 160 / 320 = 0.5. When
        // expanded equals hidden the float division gives infinity or NaN rather than throwing.
        return side == 0 ? (float) (left - getHiddenOffset()) /
                (getExpandedOffset() - getHiddenOffset()):(float) (getHiddenOffset() - left) /
                (getHiddenOffset() - getExpandedOffset());
    }

}
