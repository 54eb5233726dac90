/*
 * Keeps a bottom sheet's top padding and the status bar icon appearance in step with where the
 * sheet sits relative to the top system inset. The constructor decides once whether the sheet
 * background is light, and setWindow records the window's own status bar appearance. Every layout,
 * slide and state change then calls updateSystemBarsForPosition, which applies the sheet-based
 * appearance under the inset and restores the recorded one below it. Without a window set, only
 * the padding changes.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import colors.ColorUtils;

import shape.ShapeDrawable;

import viewcompat.ViewCompatImpl;
import insets.WindowInsetsCompat;
import viewcompat.WindowInsetsControllerCompat;

public final class EdgeToEdgeCallback extends SheetCallback {
    public Window window;
    public boolean lightStatusBar;
    public final WindowInsetsCompat insets;
    /**
     * Null when no background color could be found; the window's recorded appearance is then used
     * even while the sheet is under the status bar.
     */
    public final Boolean lightBackground;

    public EdgeToEdgeCallback(FrameLayout frameLayout, WindowInsetsCompat insets) {
        this.insets = insets;
        // A ShapeDrawable from the sheet's behavior wins; without one the view's background tint
        // list is tried, and after that a color list taken from the background drawable.
        ShapeDrawable shapeDrawable = BottomSheetBehavior.B(frameLayout).i;
        ColorStateList shapeAppearance;
        if (shapeDrawable != null) {
            shapeAppearance = shapeDrawable.drawableState.fillColor;
        } else {
            shapeAppearance = ViewCompatImpl.getBackgroundTintList(frameLayout);
        }
        Boolean light;
        if (shapeAppearance != null) {
            // Lightness is judged from the default color alone, so state-specific colors of the
            // list play no part.
            light = ColorUtils.isLight(shapeAppearance.getDefaultColor());
        } else {
            ColorStateList backgroundColors = ColorUtils.colorStateListOf(frameLayout.getBackground());
            light = null;
            Integer defaultColor = null;
            if (backgroundColors != null) {
                defaultColor = Integer.valueOf(backgroundColors.getDefaultColor());
            }
            if (defaultColor != null) {
                light = ColorUtils.isLight(defaultColor.intValue());
            }
        }
        this.lightBackground = light;
    }

    @Override
    public final void onLayout(View view) {
        updateSystemBarsForPosition(view);
    }

    @Override
    public final void onSlide(View view) {
        updateSystemBarsForPosition(view);
    }

    @Override
    public final void onStateChanged(View view, int newState) {
        updateSystemBarsForPosition(view);
    }

    // Pads the sheet below the status bar while it reaches under it and picks the matching status bar appearance.
    public final void updateSystemBarsForPosition(View view) {
        int top = view.getTop();
        WindowInsetsCompat insets = this.insets;
        // Example: an inset top of 24 and a sheet top of 10 give a top padding of 14, so content
        // starts below the status bar; the padding shrinks as the top nears 24.
        if (top < insets.getSystemWindowInsetTop()) {
            Window window = this.window;
            if (window != null) {
                Boolean lightBackground = this.lightBackground;
                boolean light = lightBackground == null ? this.lightStatusBar : lightBackground.booleanValue();
                new WindowInsetsControllerCompat(window, window.getDecorView()).impl.setAppearanceLightStatusBars(light);
            }
            view.setPadding(view.getPaddingLeft(), insets.getSystemWindowInsetTop() - view.getTop(), view.getPaddingRight(),
                    view.getPaddingBottom());
        } else if (view.getTop() != 0) {
            Window win = this.window;
            if (win != null) {
                new WindowInsetsControllerCompat(win, win.getDecorView()).impl.setAppearanceLightStatusBars(this.lightStatusBar);
            }
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public final void setWindow(Window window) {
        // Returning early on the same window keeps the recorded appearance from being replaced by
        // one this callback has set itself.
        if (this.window == window) {
            return;
        }
        this.window = window;
        if (window != null) {
            View decorView = window.getDecorView();
            // Read before any change is made, so it is the appearance to restore once the sheet
            // leaves the status bar area.
            this.lightStatusBar = new WindowInsetsControllerCompat(window, decorView).impl.isAppearanceLightStatusBars();
        }
    }
}
