/*
 * Holds a layout anchor: a position, a pixel coordinate, a direction flag and a validity flag.
 * Both assign methods read the child's decorated edges through layout, so layout must be set and
 * layoutFromEnd chosen before calling them; reset restores position -1 and coordinate
 * Integer.MIN_VALUE and clears both flags.
 */
package app.layout;

import android.view.View;

public final class AnchorInfo {
    public OrientationHelper layout;
    public int coordinate;
    public boolean layoutFromEnd;
    public boolean valid;
    public int position;

    public AnchorInfo() {
        reset();
    }

    /**
     * From the end, the coordinate is the child's decorated end shifted by getTotalSpaceChange,
     * e.g. end 500 with change 20 gives 520; from the start it is the decorated start, unshifted.
     */
    public final void assignFromView(View child, int position) {
        if (layoutFromEnd) {
            int decoratedEnd = layout.getDecoratedEnd(child);
            int totalSpace = layout.getTotalSpaceChange() + decoratedEnd;
            coordinate = totalSpace;
        } else {
            coordinate = layout.getDecoratedStart(child);
        }
        this.position = position;
    }

    // Like assignFromView, but pulls the coordinate back so the child stays within the padded area.
    public final void assignFromViewKeepVisible(View child, int position) {
        // A change of zero or more needs no correction, so only a negative change reaches the
        // adjusting code below.
        int spaceChange = layout.getTotalSpaceChange();
        if (spaceChange >= 0) {
            assignFromView(child, position);
            return;
        }
        this.position = position;
        if (layoutFromEnd) {
            int maxSpace = layout.getEndAfterPadding() - spaceChange - layout.getDecoratedEnd(child);
            // This equals decoratedEnd + spaceChange, the value assignFromView would give, and is
            // then moved forward by at most maxSpace; e.g. padded end 1000, change -50, child
            // 0..900: maxSpace 150, coordinate 850, endMargin -50, so coordinate becomes 900.
            coordinate = layout.getEndAfterPadding() - maxSpace;
            if (maxSpace > 0) {
                int childSize = layout.getDecoratedMeasurement(child);
                int previousEndMargin = coordinate - childSize;
                int startAfterPadding = layout.getStartAfterPadding();
                int endReference = startAfterPadding + Math.min(layout.getDecoratedStart(child) - startAfterPadding, 0);
                int endMargin = previousEndMargin - endReference;
                if (endMargin < 0) {
                    coordinate += Math.min(maxSpace, -endMargin);
                }
            }
        } else {
            int startAfterPadding = layout.getDecoratedStart(child);
            int startReference = startAfterPadding - layout.getStartAfterPadding();
            coordinate = startAfterPadding;

            if (startReference <= 0) {
                return;
            }

            int endPadding = layout.getDecoratedMeasurement(child) + startAfterPadding;
            int endReference = layout.getEndAfterPadding() - spaceChange - layout.getDecoratedEnd(child);
            endReference = layout.getEndAfterPadding() - Math.min(0, endReference) - endPadding;
            if (endReference >= 0) {
                return;
            }
            // Only a child that starts past the padded start and overflows the end is moved back,
            // by the smaller amount; e.g. padding 0..1000, change -100, child 200..1100 gives
            // coordinate 200 - min(200, 100) = 100.
            coordinate -= Math.min(startReference, -endReference);
        }
    }

    public final void reset() {
        position = -1;
        coordinate = Integer.MIN_VALUE;
        layoutFromEnd = false;
        valid = false;
    }

    @Override
    public final String toString() {
        return "AnchorInfo{mPosition=" + position + ", mCoordinate=" + coordinate + ", mLayoutFromEnd=" + layoutFromEnd + ", mValid=" + valid + '}';
    }
}
