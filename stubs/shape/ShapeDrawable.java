// Stands in for Material's MaterialShapeDrawable: fills its bounds with its state's fill colour.
package shape;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class ShapeDrawable extends Drawable {
    public final State drawableState = new State();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    @Override
    public void draw(Canvas canvas) {
        ColorStateList fill = drawableState.fillColor;
        if (fill != null) {
            int color = fill.getColorForState(getState(), fill.getDefaultColor());
            paint.setColor(color);
            paint.setAlpha(Color.alpha(color) * alpha / 255);
            canvas.drawRect(getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // There is no invalidateSelf here, unlike MaterialShapeDrawable, so the new alpha shows
        // only at the next redraw.
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class State {
        public ColorStateList fillColor;
    }
}
