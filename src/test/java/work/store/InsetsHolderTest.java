/*
 * Checks three things about an InsetsHolder wrapping a CardImpl. It must record the values given
 * to setPadding as the card's bounds. It must pad the card by those values plus the card's own
 * content padding. It must report the card's corner-overlap setting.
 */
package work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Rect;


import card.CardImpl;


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
        // Each side adds the card's padding to the delegate's: left 4 + 2 = 6, top 5 + 3 = 8,
        // right 6 + 4 = 10, bottom 7 + 5 = 12.
        assertEquals(6, card.getPaddingLeft());
        assertEquals(8, card.getPaddingTop());
        assertEquals(10, card.getPaddingRight());
        assertEquals(12, card.getPaddingBottom());
        // The false set on the card above comes back through the delegate.
        assertFalse(delegate.getPreventCornerOverlap());
    }

}
