// Stands in for androidx.core's SoftwareKeyboardControllerCompat before API 30: the view whose keyboard it drives.
package viewcompat;

import android.view.View;

public class InsetsControllerLegacy {
    public final View view;

    public InsetsControllerLegacy(View view) {
        this.view = view;
    }
}
