// Stands in for androidx.transition's ViewGroupUtils.suppressLayout.
package app.transition;

import android.view.ViewGroup;

public final class ViewGroupUtils {
    public static void suppressLayout(ViewGroup group, boolean suppress) {
        // Calls the API 29 method directly.
        group.suppressLayout(suppress);
    }
}
