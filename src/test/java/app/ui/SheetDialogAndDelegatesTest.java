/*
 * Covers SheetDialog's edge-to-edge handling and the accessibility delegates of five widgets: a
 * bottom-sheet dialog, a toggle group, a checkable image button, a navigation item and a transient
 * bottom bar. The edge-to-edge test feeds a 50 px status-bar inset to the shown dialog's sheet. It
 * then checks the sheet's top, its padding, the light-status-bar flag and the callback list held
 * by the behavior. The delegate test reads each widget's node info and performs its dismiss action
 * wherever one is offered.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sidesheet.BaseTransientBottomBar;

@RunWith(RobolectricTestRunner.class)
public class SheetDialogAndDelegatesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static boolean lightStatusBars(SheetDialog dialog) {
        // Reads the window's appearance bits; only the light-status-bars bit matters here.
        int appearance = dialog.getWindow().getInsetsController().getSystemBarsAppearance();
        return (appearance & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
    }

    /** The window insets (a 50 px status bar) reach the sheet, then the sheet is laid out. */
    private static void applyInsets(SheetDialog dialog) {
        // Idles the main looper before and after, so queued work runs before the insets arrive and
        // the requested layout is carried out.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.bottomSheet.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 50, 0, 0)).build());
        dialog.bottomSheet.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void edgeToEdgeCallbackPadsTheSheetUnderTheStatusBarAndFollowsItsColour() {
        SheetDialog dialog = new SheetDialog(activity);
        View content = new View(activity);
        dialog.setContentView(content);
        // Far taller than the window, so the expanded sheet reaches the top of the screen.
        content.setLayoutParams(new FrameLayout.LayoutParams(-1, 5000));
        dialog.show();
        dialog.bottomSheet.setBackgroundColor(Color.BLACK);
        applyInsets(dialog);
        // Exactly one callback is registered: the dialog's current one.
        assertEquals(List.of(dialog.edgeToEdgeCallback), dialog.behavior.W);
        assertEquals(0, dialog.bottomSheet.getTop());
        // A sheet touching the top is padded by the 50 px inset so that its content clears the
        // status bar.
        assertEquals(50, dialog.bottomSheet.getPaddingTop());
        // A black sheet leaves the light-status-bars bit clear.
        assertFalse(lightStatusBars(dialog));
        // a light sheet gets dark icons; the callback of the new insets replaces the old one
        dialog.bottomSheet.setBackgroundColor(Color.WHITE);
        applyInsets(dialog);
        // Applying insets again still leaves one callback, not two.
        assertEquals(List.of(dialog.edgeToEdgeCallback), dialog.behavior.W);
        assertTrue(lightStatusBars(dialog));
        // a short sheet stays below the status bar: no padding, the window's own icons
        content.setLayoutParams(new FrameLayout.LayoutParams(-1, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // At 100 px tall the sheet rests below the 50 px bar.
        assertTrue(dialog.bottomSheet.getTop() > 50);
        assertEquals(0, dialog.bottomSheet.getPaddingTop());
        assertFalse(lightStatusBars(dialog));
    }

    private static boolean dismissable(View view) {
        AccessibilityNodeInfo info = view.createAccessibilityNodeInfo();
        // Both the dismissable flag and the dismiss action must be present.
        return info.isDismissable() && info.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_DISMISS);
    }

    private static boolean dismiss(View view) {
        // Returns whether the view handled the dismiss action.
        return view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_DISMISS, null);
    }

    @Test
    public void eachDelegateRoleFillsTheNodeInfoOfItsWidget() {
        // 0: a bottom-sheet dialog is dismissed by accessibility only while cancelable
        SheetDialog dialog = new SheetDialog(activity);
        dialog.show();
        dialog.setCancelable(false);
        // With || the dismiss is still attempted when the first check is false, so the action must
        // also be refused.
        assertFalse(dismissable(dialog.bottomSheet) || dismiss(dialog.bottomSheet));
        dialog.setCancelable(true);
        // && performs the dismiss only after the node advertises it, and that dismiss closes the
        // dialog.
        assertTrue(dismissable(dialog.bottomSheet) && dismiss(dialog.bottomSheet));
        assertFalse(dialog.isShowing());
        // 1: a toggle button's column counts the visible buttons before it; checked is selected
        MaterialButtonToggleGroup group = new MaterialButtonToggleGroup(activity);
        for (int i = 0; i < 3; i++) {
            group.addView(new MaterialButton(activity, null));
        }
        group.getChildAt(0).setVisibility(View.GONE);
        ((MaterialButton) group.getChildAt(2)).setChecked(true);
        AccessibilityNodeInfo.CollectionItemInfo item = group.getChildAt(2).createAccessibilityNodeInfo().getCollectionItemInfo();
        // Child 0 is gone, so only child 1 comes before child 2, which gives a column of 1.
        assertEquals(1, item.getColumnIndex());
        assertTrue(item.isSelected() && !item.isHeading());
        // An unchecked button is not selected.
        assertFalse(group.getChildAt(1).createAccessibilityNodeInfo().getCollectionItemInfo().isSelected());
        // 2: a checkable image button
        CheckableImageButton check = new CheckableImageButton(activity);
        check.setChecked(true);
        // The checked state appears both in the node info and in the initialized event.
        assertTrue(check.createAccessibilityNodeInfo().isCheckable() && check.createAccessibilityNodeInfo().isChecked());
        AccessibilityEvent event = new AccessibilityEvent();
        check.onInitializeAccessibilityEvent(event);
        assertTrue(event.isChecked());
        // 3: a navigation item is checkable when its item is
        NavigationMenuItemView navigationItem = new NavigationMenuItemView(activity);
        assertFalse(navigationItem.createAccessibilityNodeInfo().isCheckable());
        // Setting B makes the item checkable in its node info.
        navigationItem.B = true;
        assertTrue(navigationItem.createAccessibilityNodeInfo().isCheckable());
        // 4: a snackbar is dismissed by the user (event 3)
        FrameLayout root = new FrameLayout(activity);
        View bar = new View(activity);
        root.addView(bar);
        List<Integer> events = new ArrayList<>();
        // The bar is built directly over a plain FrameLayout, and its callbacks list receives the
        // dismiss event.
        new BaseTransientBottomBar(root, bar).callbacks.add(new BaseTransientBottomBar.Callback() {
            @Override
            public void onDismissed(BaseTransientBottomBar dismissed, int dismissEvent) {
                events.add(dismissEvent);
            }
        });
        assertTrue(dismissable(bar) && dismiss(bar));
        assertEquals(List.of(3), events);
        // Dismissing also removes the bar from its parent.
        assertNull(bar.getParent());
    }
}
