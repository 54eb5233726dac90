/*
 * Holds the defaults for a TextDrawable: a gray background, white light sans-serif text, size -1
 * so that the size is derived from the bounds, and no bold.
 */
package ui.cards;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

public final class TextDrawableBuilder {
    public final Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public int backgroundColor = Color.GRAY;
    public int textColor = Color.WHITE;
    public String text = "";
    public int fontSize = -1;
    public boolean bold = false;
    public RectShape shape = new RectShape();

    public TextDrawableBuilder() {
    }

    /**
     * build changes this builder, so the rounded shape, with radius 8 on both axes of all four
     * corners, stays for later builds.
     */
    public final TextDrawable build(int color, String string) {
        float radius = 8;
        float[] outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        shape = new RoundRectShape(outerRadii, null, null);
        this.backgroundColor = color;
        text = string;
        return new TextDrawable(this);
    }


}
