// Stand-in for Material's MaterialColors.isColorLight and DrawableUtils.getColorStateListOrNull.
package colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public final class ColorUtils {
    public static boolean isLight(int color) {
        return color != Color.TRANSPARENT && Color.luminance(color) > 0.5;
    }

    public static ColorStateList colorStateListOf(Drawable drawable) {
        // A ColorStateListDrawable gives null here, unlike Material.
        return drawable instanceof ColorDrawable ? ColorStateList.valueOf(((ColorDrawable) drawable).getColor()) : null;
    }
}
