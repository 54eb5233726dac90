/*
 * Checks that ToolbarActionBar routes a toolbar's options menu to the activity acting as its
 * window callback. MenuActivity records each panel callback as a string in calls, and the test
 * then compares the whole sequence. Opening the overflow, choosing item 7, then opening and
 * closing the overflow again must record exactly those four events in that order.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarMenuTest {

    /** The window callback: an activity with one options item that notes what its panel hears. */
    public static class MenuActivity extends Activity {
        /**
         * Callbacks are appended in arrival order, so the final assertion checks both which
         * callbacks ran and their order.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            menu.add(0, 7, 0, "Seven");
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            calls.add("selected " + item.getItemId());
            return true;
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            calls.add("opened " + featureId);
            return true;
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            calls.add("closed " + featureId);
        }
    }

    @Test
    public void menuClickReachesTheWindowCallbackAndModeChangesOpenOrCloseThePanel() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Toolbar toolbar = new Toolbar(activity);
        activity.setContentView(toolbar);
        // populateOptionsMenu fills the menu through onCreateOptionsMenu, which adds item id 7.
        // The idle runs anything that step posted before the toolbar is clicked.
        new ToolbarActionBar(toolbar, activity).populateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();

        toolbar.e.overflowButton.performClick();
        assertTrue(toolbar.e.x.l());
        toolbar.e.x.popup.performItemClick(0);
        // the click closes the menu and its overflow
        assertFalse(toolbar.e.x.l());
        // A second pair of overflow clicks opens the panel and closes it again, which adds "opened
        // 108" and then "closed 108". The item click earlier recorded only "selected 7".
        toolbar.e.overflowButton.performClick();
        toolbar.e.overflowButton.performClick();
        assertFalse(toolbar.e.x.l());
        assertEquals(List.of("opened 108", "selected 7", "opened 108", "closed 108"), activity.calls);
    }
}
