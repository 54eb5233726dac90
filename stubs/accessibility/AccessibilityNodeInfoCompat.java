// Stands in for androidx.core's AccessibilityNodeInfoCompat over the framework node info.
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNodeInfoCompat {
    public final AccessibilityNodeInfo info;

    public AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        this.info = info;
    }

    public void addAction(int action) {
        info.addAction(action);
    }

    public void setCollectionItemInfo(CollectionItemInfoCompat itemInfo) {
        info.setCollectionItemInfo(itemInfo == null ? null : itemInfo.info);
    }
}
