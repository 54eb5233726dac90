// Stands in for androidx.core's CollectionItemInfoCompat; the fifth argument of obtain is "selected" (R8 dropped
// the constant heading = false before it).
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public class CollectionItemInfoCompat {
    public final AccessibilityNodeInfo.CollectionItemInfo info;

    public CollectionItemInfoCompat(AccessibilityNodeInfo.CollectionItemInfo info) {
        this.info = info;
    }

    public static CollectionItemInfoCompat obtain(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean selected) {
        return new CollectionItemInfoCompat(new AccessibilityNodeInfo.CollectionItemInfo(rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
    }
}
