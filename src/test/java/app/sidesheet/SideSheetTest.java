/*
 * Drives a side sheet behavior inside a Robolectric coordinator and checks where the sheet and its
 * coplanar sibling end up. The before-method adds a full-size sibling and a 300 px end-gravity
 * sheet. It registers a callback that records every state and the last slide offset into shared
 * fields, then lays out the 1000 by 800 px parent with the sheet hidden. Each test then changes
 * the state through the behavior, synthetic drags, accessibility actions or a parcel round trip.
 * It asserts the sheet's position, the sibling's right margin and the recorded states.
 */
package app.sidesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.sidesheet.SideSheetCallback;

import coordinator.ChildLayoutParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideSheetTest {
    /**
     * Every state the callback reports, in order; the values asserted are 3 after expanding, 1
     * while dragging and 5 once hidden.
     */
    private final List<Integer> states = new ArrayList<>();
    private final SideSheetBehavior behavior = new SideSheetBehavior();
    private final CoordinatorLayout parent = new CoordinatorLayout(RuntimeEnvironment.getApplication());
    private final View sheet = new View(parent.getContext());
    private final View sibling = new View(parent.getContext());
    /**
     * Last slide offset reported: -1 until the first onSlide, 1 when fully expanded and 0 when
     * hidden.
     */
    private float slide = -1;

    /** A 300 px sheet on the right edge of a 1000 px coordinator, beside a sibling filling it; laid out hidden. */
    @Before
    public void layOut() {
        parent.addView(sibling, new ChildLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(sheet, new ChildLayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END, behavior));
        // The sibling's right margin follows the sheet only through this link, and the margin
        // assertions depend on it.
        behavior.setCoplanarSiblingView(sibling);
        behavior.v.add(new SideSheetCallback() {
            @Override
            public void onStateChanged(View view, int state) {
                states.add(state);
            }

            @Override
            public void onSlide(View view, float offset) {
                slide = offset;
            }
        });
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 800);
    }

    private int margin() {
        // Room the behavior leaves for the sheet beside the sibling: 300 px while expanded, 0
        // while hidden.
        return ((ViewGroup.MarginLayoutParams) sibling.getLayoutParams()).rightMargin;
    }

    /**
     * Sends a down, a move to the midpoint, a move to the end and an up, all at y 100. Event times
     * are 0, millis/2, millis and millis, so the release speed is the distance over millis: 40 px
     * in 2000 ms is 20 px/s, while 40 px in 20 ms is 2000 px/s.
     */
    private void drag(float fromX, float toX, long millis) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            float x = i == 0 ? fromX : i == 1 ? (fromX + toX) / 2 : toX;
            parent.dispatchTouchEvent(MotionEvent.obtain(0, Math.min(i, 2) * millis / 2, actions[i], x, 100, 0));
        }
    }

    @Test
    public void releasedPastTheHideThresholdOrFlungSettlesHiddenElseExpanded() {
        assertEquals(1000, sheet.getLeft());
        behavior.x(3);
        assertEquals(700, sheet.getLeft());
        assertEquals(300, margin());
        // slowly 40 px outward: back to expanded
        drag(800, 840, 2000);
        // The 40 px drag leaves the sheet at 740, short of the 850 midpoint, so the slow release
        // settles it back at 700.
        assertEquals(700, sheet.getLeft());
        assertEquals(300, margin());
        assertEquals(1f, slide, 0f);
        // slowly past the middle of 700 and 1000: hidden
        drag(750, 920, 2000);
        // 170 px moves the sheet from 700 to 870, past 850, so even a slow release hides it.
        assertEquals(1000, sheet.getLeft());
        assertEquals(0, margin());
        assertEquals(0f, slide, 0f);
        assertEquals(View.INVISIBLE, sheet.getVisibility());
        // flung 40 px outward: hidden
        behavior.x(3);
        // Only 40 px but fast: velocity alone chooses hidden although 740 is short of the
        // midpoint.
        drag(800, 840, 20);
        assertEquals(1000, sheet.getLeft());
        // Each drag reports 1 and then its settled state; the asserted list holds no other value
        // between them.
        assertEquals(List.of(3, 1, 3, 1, 5, 3, 1, 5), states);
    }

    @Test
    public void expandAndDismissActionsSetTheState() {
        // A hidden sheet offers no dismiss action, and an expanded one offers no expand action, so
        // each action is offered only where it changes the state.
        assertFalse(sheet.createAccessibilityNodeInfo().getActionList().contains(AccessibilityAction.ACTION_DISMISS));
        assertTrue(sheet.performAccessibilityAction(AccessibilityAction.ACTION_EXPAND.getId(), null));
        assertEquals(3, behavior.h);
        assertEquals(700, sheet.getLeft());
        assertFalse(sheet.createAccessibilityNodeInfo().getActionList().contains(AccessibilityAction.ACTION_EXPAND));
        assertTrue(sheet.performAccessibilityAction(AccessibilityAction.ACTION_DISMISS.getId(), null));
        assertEquals(5, behavior.h);
        assertEquals(0, margin());
    }

    private int restored(int state) {
        // h is written directly, so no callback runs and the layout does not change; only the
        // saved state is under test.
        behavior.h = state;
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(behavior.onSaveInstanceState(parent, sheet), 0);
        // Rewinds the parcel so the read starts at the saved object and not past it.
        parcel.setDataPosition(0);
        SideSheetBehavior fresh = new SideSheetBehavior();
        fresh.onRestoreInstanceState(parent, sheet, parcel.readParcelable(getClass().getClassLoader()));
        parcel.recycle();
        return fresh.h;
    }

    @Test
    public void stateSurvivesSaveAndRestoreThroughAParcel() {
        assertEquals(3, restored(3));
        assertEquals(5, restored(5));
        // a sheet saved while dragging comes back hidden
        assertEquals(5, restored(1));
    }
}
