// Stands in for androidx.core's SoftwareKeyboardControllerCompat (API 30): the view or insets controller whose
// keyboard it drives.
package viewcompat;

import android.view.View;
import android.view.WindowInsetsController;

public class InsetsControllerApi30 {
    public final View view;
    public final WindowInsetsController controller;

    public InsetsControllerApi30(WindowInsetsController controller) {
        this.view = null;
        this.controller = controller;
    }

    public InsetsControllerApi30(View view) {
        this.view = view;
        this.controller = null;
    }
}
