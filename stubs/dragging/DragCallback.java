// Stands in for androidx.customview's ViewDragHelper.Callback with the signatures R8 shortened (no dx/dy).
package dragging;

import android.view.View;

public abstract class DragCallback {
    public abstract boolean tryCaptureView(View child, int pointerId);

    public void onViewDragStateChanged(int state) {
    }

    public void onViewPositionChanged(View changedView, int left, int top) {
    }

    public void onViewReleased(View releasedChild, float xvel, float yvel) {
    }

    public int clampViewPositionHorizontal(View child, int left) {
        return 0;
    }

    public int clampViewPositionVertical(View child, int top) {
        return 0;
    }

    /**
     * There is no getViewVerticalDragRange beside it, unlike ViewDragHelper.Callback, which offers
     * both ranges.
     */
    public int getViewHorizontalDragRange(View child) {
        return 0;
    }
}
