// Stands in for RecyclerView's vertical OrientationHelper over a list view: decorated child bounds with margins,
// the padded space and its change since the last completed layout.
package app.layout;

import android.view.View;
import android.view.ViewGroup;

public class OrientationHelper {
    public final ViewGroup list;
    private int lastTotalSpace = Integer.MIN_VALUE;

    public OrientationHelper(ViewGroup list) {
        this.list = list;
    }

    private static ViewGroup.MarginLayoutParams params(View child) {
        return (ViewGroup.MarginLayoutParams) child.getLayoutParams();
    }

    /** getDecoratedEnd */
    public int b(View child) {
        return child.getBottom() + params(child).bottomMargin;
    }

    /** getDecoratedMeasurement */
    public int c(View child) {
        return child.getMeasuredHeight() + params(child).topMargin + params(child).bottomMargin;
    }

    /** getDecoratedStart */
    public int d(View child) {
        return child.getTop() - params(child).topMargin;
    }

    /** getEndAfterPadding */
    public int f() {
        return list.getHeight() - list.getPaddingBottom();
    }

    /** getStartAfterPadding */
    public int h() {
        return list.getPaddingTop();
    }

    /** getTotalSpaceChange */
    public int j() {
        return lastTotalSpace == Integer.MIN_VALUE ? 0 : totalSpace() - lastTotalSpace;
    }

    private int totalSpace() {
        return list.getHeight() - list.getPaddingTop() - list.getPaddingBottom();
    }

    public void onLayoutComplete() {
        lastTotalSpace = totalSpace();
    }
}
