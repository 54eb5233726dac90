// Stands in for androidx.cardview's CardView: corner-overlap flag, shadow bounds and content padding.
package card;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardImpl extends FrameLayout {
    public final Rect bounds = new Rect();
    public final Rect padding = new Rect();
    public boolean preventCornerOverlap = true;

    public CardImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getPreventCornerOverlap() {
        return preventCornerOverlap;
    }

    /** The view's own setPadding, for the card's delegate. */
    public static void setPadding(CardImpl card, int left, int top, int right, int bottom) {
        // Plain FrameLayout padding, since CardView itself overrides setPadding to do nothing.
        card.setPadding(left, top, right, bottom);
    }
}
