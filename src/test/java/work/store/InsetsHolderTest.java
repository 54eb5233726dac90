package work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.Rect;

import androidx.work.impl.WorkDatabase;

import card.CardImpl;
import database.DatabaseSession;
import geometry.Bound;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsetsHolderTest {

    @Test
    public void cardDelegateKeepsShadowBoundsAndPadsWithTheCardsContentPadding() {
        CardImpl card = new CardImpl(RuntimeEnvironment.getApplication(), null);
        card.padding.set(2, 3, 4, 5);
        card.preventCornerOverlap = false;
        InsetsHolder delegate = new InsetsHolder(card);
        delegate.setPadding(4, 5, 6, 7);
        assertEquals(new Rect(4, 5, 6, 7), card.bounds);
        assertEquals(6, card.getPaddingLeft());
        assertEquals(8, card.getPaddingTop());
        assertEquals(10, card.getPaddingRight());
        assertEquals(12, card.getPaddingBottom());
        assertFalse(delegate.getPreventCornerOverlap());
    }

    @Test
    public void boundsPrintTheirLowerAndUpperInsets() {
        assertEquals("Bounds{lower=Insets{left=1, top=2, right=3, bottom=4} upper=Insets{left=5, top=6, right=7, bottom=8}}",
                new InsetsHolder(new Bound(1, 2, 3, 4), new Bound(5, 6, 7, 8)).toString());
    }

    @Test
    public void invalidationContainerKeepsTheDatabaseAndComparesByIdentity() {
        WorkDatabase db = DatabaseSession.build(RuntimeEnvironment.getApplication(), WorkDatabase.class, "work");
        InsetsHolder container = new InsetsHolder(db, 3);
        assertSame(db, container.lower);
        Set<Object> live = (Set<Object>) container.upper;
        live.add(new String("a"));
        live.add(new String("a"));
        assertEquals(2, live.size());
        assertThrows(NullPointerException.class, () -> new InsetsHolder(null, 3));
        db.close();
    }
}
