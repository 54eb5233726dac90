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

    /**
     * Adds margins only, where RecyclerView's helper also adds item decoration insets.
     */
    public int getDecoratedEnd(View child) {
        return child.getBottom() + params(child).bottomMargin;
    }

    public int getDecoratedMeasurement(View child) {
        return child.getMeasuredHeight() + params(child).topMargin + params(child).bottomMargin;
    }

    public int getDecoratedStart(View child) {
        return child.getTop() - params(child).topMargin;
    }

    public int getEndAfterPadding() {
        return list.getHeight() - list.getPaddingBottom();
    }

    public int getStartAfterPadding() {
        return list.getPaddingTop();
    }

    public int getTotalSpaceChange() {
        return lastTotalSpace == Integer.MIN_VALUE ? 0 : totalSpace() - lastTotalSpace;
    }

    private int totalSpace() {
        return list.getHeight() - list.getPaddingTop() - list.getPaddingBottom();
    }

    public void onLayoutComplete() {
        lastTotalSpace = totalSpace();
    }
}
