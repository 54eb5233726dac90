// Stands in for CoordinatorLayout.LayoutParams: frame layout parameters with the child's behaviour.
package coordinator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class ChildLayoutParams extends FrameLayout.LayoutParams {
    public CoordinatorLayout.Behavior behavior;

    public ChildLayoutParams(Context context, AttributeSet attrs) {
        // Reads no layout_behavior attribute, unlike CoordinatorLayout.LayoutParams, so behavior
        // stays null for inflated children.
        super(context, attrs);
    }

    public ChildLayoutParams(int width, int height) {
        super(width, height);
    }

    public ChildLayoutParams(int width, int height, int gravity, CoordinatorLayout.Behavior behavior) {
        super(width, height, gravity);
        this.behavior = behavior;
    }
}
