// Stand-in for androidx.core's ViewCompat (the background tint).
package viewcompat;

import android.content.res.ColorStateList;
import android.view.View;

public final class ViewCompatImpl {
    public static ColorStateList getBackgroundTintList(View view) {
        return view.getBackgroundTintList();
    }
}
