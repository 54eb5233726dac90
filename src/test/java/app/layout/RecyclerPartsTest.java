/*
 * Checks two RecyclerView parts on real layouts. AnchorInfo takes its coordinate from a row's
 * margin-inclusive edge through an OrientationHelper, and after the list shrinks it pulls a row
 * back inside the padded area. The recycled-view pool keeps scrapped holders of one view type up
 * to a limit and hands them back when the adapter needs rows again.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import adapters.CardHolder;

import androidx.recyclerview.widget.RecyclerView;

import filedao.FileInfo;
import files.FileEntry;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import threads.server.R;

import ui.cards.FileAdapter;

@RunWith(RobolectricTestRunner.class)
public class RecyclerPartsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Measures the view at exactly 200 px wide and the given height, then lays it out at the
     * origin; the row coordinates are only known after this.
     */
    private static void layOut(View list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, height);
    }

    @Test
    public void anchorsToAViewsStartOrEndAndKeepsTheVisibleRect() {
        // rows of 100 px with 5 px margins in a list padded by 10 px: tops at 15, 125, 235
        RecyclerView list = new RecyclerView(activity);
        list.setPadding(0, 10, 0, 10);
        View[] rows = new View[3];
        for (int i = 0; i < rows.length; i++) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(200, 100);
            params.topMargin = params.bottomMargin = 5;
            list.addView(rows[i] = new View(activity), params);
        }
        layOut(list, 400);
        OrientationHelper helper = new OrientationHelper(list);
        helper.onLayoutComplete();
        AnchorInfo anchor = new AnchorInfo();
        anchor.layout = helper;

        // Anchoring from the start uses the row's top minus its margin: 125 - 5 = 120.
        anchor.assignFromView(rows[1], 1);
        assertEquals(120, anchor.coordinate);
        assertEquals(1, anchor.position);
        anchor.layoutFromEnd = true;
        anchor.assignFromView(rows[1], 1);
        // Anchoring from the end uses the row's bottom plus its margin: 125 + 100 + 5 = 230.
        assertEquals(230, anchor.coordinate);

        // the list loses 100 px: the last row (230..340) is pulled up to end at the padded end, 290
        layOut(list, 300);
        // reset clears the earlier anchor, including layoutFromEnd, before anchoring to row 2.
        anchor.reset();
        anchor.assignFromViewKeepVisible(rows[2], 2);
        // Row 2 spans 230..340 including margins, and its end is pulled from 340 to 290, a shift
        // of 50, so its start becomes 230 - 50 = 180.
        assertEquals(180, anchor.coordinate);
        assertEquals(2, anchor.position);
    }

    @Test
    public void poolHandsBackAScrappedHolderOfTheSameTypeUpToItsMaximum() {
        FileAdapter adapter = new FileAdapter(activity);
        // Seven items that all use the card_file layout, so every holder shares one view type.
        for (int i = 0; i < 7; i++) {
            adapter.items.add(new FileEntry(new FileInfo(i, "f" + i, "text/plain", null, 3, null, false)));
        }
        RecyclerView list = new RecyclerView(activity);
        list.setAdapter(adapter);
        // The list of holders is copied, because list.holders is refilled after the data change.
        ArrayList<CardHolder> shown = new ArrayList<>(list.holders);
        assertEquals(7, shown.size());

        adapter.items.subList(1, 7).clear();
        adapter.notifyDataSetChanged();
        // five of the seven holders were kept; the one row took the last of them back
        assertSame(shown.get(4), list.holders.get(0));
        assertEquals(R.layout.card_file, list.holders.get(0).itemViewType);
        // Seven holders were scrapped and five were kept; one of those went back to the single
        // remaining row, leaving 5 - 1 = 4 in the pool.
        assertEquals(4, list.pool.getScrapForType(R.layout.card_file).scraps.size());
        // Another view type's scrap is empty, which shows the scraps are kept per type.
        assertEquals(0, list.pool.getScrapForType(R.layout.card_peeraddr).scraps.size());
    }
}
