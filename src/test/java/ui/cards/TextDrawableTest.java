/*
 * Renders a TextDrawable built from blue and H into an 80 by 60 bitmap and checks the result from
 * its pixels. The shape must be blue, the corner at (0, 0) must stay transparent, and the bounding
 * box of the text must be centred on the bounds.
 */
package ui.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas draws write real pixels into the bitmap, and every check below
 * reads those pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDrawableTest {

    @Test
    public void drawsItsTextCentredOnItsShape() {
        TextDrawable drawable = new TextDrawableBuilder().build(Color.BLUE, "H");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 80, 60);
        drawable.draw(new Canvas(bitmap));

        // (10, 30) must be exactly Color.BLUE, so the shape reaches it and no text covers it.
        assertEquals(Color.BLUE, bitmap.getPixel(10, 30));
        // Shifting right by 24 keeps only the alpha byte, and 0 there means the shape does not
        // cover the corner.
        assertEquals(0, bitmap.getPixel(0, 0) >>> 24);
        int left = 80, right = 0, top = 60, bottom = 0;
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 60; y++) {
                // Blue has a red channel of 0, so a red value above 128 marks a text pixel, and
                // the loop grows a bounding box around all of them.
                if (Color.red(bitmap.getPixel(x, y)) > 128) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // If no text pixel is found, left stays 80 and right stays 0, so this fails instead of
        // passing on an empty box.
        assertTrue(right > left && bottom > top);
        // The centre of the box must be within 2 pixels of (40, 30); for example left 35 and right
        // 44 give (35 + 44) / 2 = 39, one pixel off.
        assertTrue(Math.abs((left + right) / 2 - 40) <= 2);
        assertTrue(Math.abs((top + bottom) / 2 - 30) <= 2);
    }
}
