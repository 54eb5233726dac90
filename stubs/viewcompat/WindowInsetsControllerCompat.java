// Stand-in for androidx.core's WindowInsetsControllerCompat (light status bars) over the window's controller.
package viewcompat;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
    public final WindowInsetsControllerCompat impl = this;
    final WindowInsetsController controller;

    /**
     * The view is ignored and the window's controller is used, which needs API 30; below that
     * androidx uses system UI flags.
     */
    public WindowInsetsControllerCompat(Window window, View view) {
        controller = window.getInsetsController();
    }

    public void setAppearanceLightStatusBars(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        controller.setSystemBarsAppearance(light ? flag : 0, flag);
    }

    public boolean isAppearanceLightStatusBars() {
        return (controller.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
    }
}
