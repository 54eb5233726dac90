/*
 * Draws a filled shape in the builder's background color with one line of text centered over it.
 * The text size comes from the builder or, when that is negative, is half the smaller side of the
 * current bounds. The text is centered both ways inside those bounds. Alpha and color filter
 * changes reach only the text paint.
 */
package ui.cards;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;

public final class TextDrawable extends ShapeDrawable {
    public static final int DEFAULT_VALUE = 0;
    public final Paint textPaint;
    public final int width;
    public final int height;
    public final String text;
    public final int textSize;


    public TextDrawable(TextDrawableBuilder builder) {
        super(builder.shape);

        // Both are fixed at -1, so getIntrinsicWidth and getIntrinsicHeight report no intrinsic
        // size, and draw always uses the bounds.
        width = -1;
        height = -1;
        text = builder.text;
        int color = builder.backgroundColor;
        textSize = builder.fontSize;

        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);

        float strokeWidth = DEFAULT_VALUE;
        textPaint.setStrokeWidth(strokeWidth);

        Paint paint = new Paint();
        paint.setColor(Color.rgb((int) (0.9f * Color.red(color)), (int) (0.9f * Color.green(color)), (int) (0.9f * Color.blue(color))));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        getPaint().setColor(color);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // Saving and translating lets the text be placed in coordinates relative to the top-left
        // of the bounds; restoreToCount then undoes it.
        int count = canvas.save();
        canvas.translate(bounds.left, bounds.top);

        int width = this.width < 0 ? bounds.width() : this.width;
        int height = this.height < 0 ? bounds.height() : this.height;
        // With the builder's default size of -1 and bounds of 96 by 64, the text size is 64 / 2 =
        // 32.
        int fontSize = this.textSize < 0 ? Math.min(width, height) / 2 : this.textSize;
        textPaint.setTextSize(fontSize);

        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // and centers the glyphs vertically on the midpoint.
        float glyphOffset = textPaint.descent() + textPaint.ascent();
        float x = width / 2;
        float y = (height / 2) - glyphOffset / 2;
        canvas.drawText(text, x, y, textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public final int getIntrinsicWidth() {
        return width;
    }

    @Override
    public final int getIntrinsicHeight() {
        return height;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }
}
