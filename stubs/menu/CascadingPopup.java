// Stands in for appcompat's CascadingMenuPopup as its hover listener reads it: the submenu hover handler and the
// menus shown, outermost first.
package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class CascadingPopup {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<PopupInfo> showingMenus = new ArrayList<>();
}
