// Compile-only stand-in for Material's MaterialShapeDrawable (its state's fill colour); [widget-internals].
package shape;

import android.content.res.ColorStateList;

public class ShapeDrawable {
    public final State drawableState = new State();

    public static class State {
        public ColorStateList fillColor;
    }
}
