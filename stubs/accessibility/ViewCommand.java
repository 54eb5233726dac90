// Stands in for androidx.core's AccessibilityViewCommand (the arguments dropped).
package accessibility;

import android.view.View;

public interface ViewCommand {
    boolean perform(View view);
}
