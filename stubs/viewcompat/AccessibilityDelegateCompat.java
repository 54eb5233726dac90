// Stands in for androidx.core's AccessibilityDelegateCompat: overridable accessibility callbacks that default to
// the view's own behaviour (originalDelegate); bridge is the framework delegate a view is given.
package viewcompat;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import accessibility.AccessibilityNodeInfoCompat;

public class AccessibilityDelegateCompat {
    public final View.AccessibilityDelegate originalDelegate = new View.AccessibilityDelegate();
    /**
     * Only these three callbacks reach the compat delegate, and the rest keep the framework
     * default; androidx's bridge forwards the others as well.
     */
    public final View.AccessibilityDelegate bridge = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            AccessibilityDelegateCompat.this.onInitializeAccessibilityEvent(host, event);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            AccessibilityDelegateCompat.this.onInitializeAccessibilityNodeInfo(host, new AccessibilityNodeInfoCompat(info));
        }

        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle arguments) {
            return AccessibilityDelegateCompat.this.performAccessibilityAction(host, action, arguments);
        }
    };

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        originalDelegate.onInitializeAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        originalDelegate.onInitializeAccessibilityNodeInfo(host, info.info);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle arguments) {
        return originalDelegate.performAccessibilityAction(host, action, arguments);
    }
}
