/*
 * Supplies accessibility behaviour for several Material widgets through one class: type selects
 * the branch and target holds the object that branch casts to. Type 0 serves a SheetDialog, 1 a
 * MaterialButtonToggleGroup, 2 a CheckableImageButton, 3 a NavigationMenuItemView and 4 a Sheet;
 * other values take the default branches. A target that does not match its type throws
 * ClassCastException at the cast.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import accessibility.AccessibilityNodeInfoCompat;
import accessibility.CollectionItemInfoCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;

import sidesheet.Sheet;
import sidesheet.BaseTransientBottomBar;

import viewcompat.AccessibilityDelegateCompat;

public final class ViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final int type;
    public final Object target;

    public ViewAccessibilityDelegate(int type, Object target) {
        super();
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (type) {
            case 2:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                // Only type 2 reports a checked state on events, taken from the button at event
                // time.
                accessibilityEvent.setChecked(((CheckableImageButton) target).isChecked());
                return;
            default:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                return;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat nodeInfo) {
        final AccessibilityNodeInfo platformInfo = nodeInfo.info;
        final int type = this.type;
        boolean z = false;
        Object target = this.target;
        View.AccessibilityDelegate delegate = this.originalDelegate;
        switch (type) {
            case 0:
                delegate.onInitializeAccessibilityNodeInfo(view, platformInfo);
                // Dismiss is offered, and the node marked dismissable, only while the dialog is
                // cancelable.
                if (((SheetDialog) target).cancelable) {
                    nodeInfo.addAction(AccessibilityNodeInfo.ACTION_DISMISS);
                    z = true;
                }
                platformInfo.setDismissable(z);
                return;
            case 1:
                {
                    delegate.onInitializeAccessibilityNodeInfo(view, platformInfo);
                    MaterialButtonToggleGroup group = (MaterialButtonToggleGroup) target;
                    int index;
                    if (view instanceof MaterialButton) {
                        // position among the visible buttons
                        index = 0;
                        // Example: children A, B and C, with the view being C and group.d false
                        // for B, give index 1, since only B is skipped.
                        for (int child = 0; child < group.getChildCount(); child++) {
                            if (group.getChildAt(child) == view) {
                                nodeInfo.setCollectionItemInfo(CollectionItemInfoCompat.obtain(0, 1, index, 1, ((MaterialButton) view).isChecked()));
                                return;
                            }
                            if (group.getChildAt(child) instanceof MaterialButton && group.d(child)) {
                                index++;
                            }
                        }
                    }
                    // A view not found in the group, or one that is not a MaterialButton, gets
                    // index -1; the cast on the next line still requires a MaterialButton.
                    index = -1;
                    nodeInfo.setCollectionItemInfo(CollectionItemInfoCompat.obtain(0, 1, index, 1, ((MaterialButton) view).isChecked()));
                    return;
                }
            case 2:
                {
                    delegate.onInitializeAccessibilityNodeInfo(view, platformInfo);
                    CheckableImageButton button = (CheckableImageButton) target;
                    platformInfo.setCheckable(button.i);
                    // The checked state is read from the target button, not from the view passed
                    // in.
                    platformInfo.setChecked(button.isChecked());
                    return;
                }
            case 3:
                delegate.onInitializeAccessibilityNodeInfo(view, platformInfo);
                platformInfo.setCheckable(((NavigationMenuItemView) target).B);
                return;
            // Type 4 and any unknown type land here and offer dismiss unconditionally, unlike type
            // 0.
            default:
                delegate.onInitializeAccessibilityNodeInfo(view, platformInfo);
                nodeInfo.addAction(AccessibilityNodeInfo.ACTION_DISMISS);
                platformInfo.setDismissable(true);
                return;
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int actionId, Bundle actionArguments) {
        final int type = this.type;
        boolean z = true;
        Object target = this.target;
        switch (type) {
            case 0:
                // Dismiss cancels only a cancelable dialog; a non-cancelable one falls through to
                // the default handling.
                if (actionId == AccessibilityNodeInfo.ACTION_DISMISS) {
                    SheetDialog dialog = (SheetDialog) target;
                    if (dialog.cancelable) {
                        dialog.cancel();
                        return z;
                    }
                }
                z = super.performAccessibilityAction(view, actionId, actionArguments);
                return z;
            case 4:
                // Dismiss sets state 3 on the sheet and reports true, whatever that state change
                // does.
                if (actionId == AccessibilityNodeInfo.ACTION_DISMISS) {
                    ((BaseTransientBottomBar) (Sheet) target).setState(3);
                } else {
                    z = super.performAccessibilityAction(view, actionId, actionArguments);
                }
                return z;
            default:
                return super.performAccessibilityAction(view, actionId, actionArguments);
        }
    }
}
