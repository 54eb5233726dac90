// Stands in for androidx.fragment's FragmentManager (its logging switch).
package androidx.fragment.app;

import android.util.Log;

public class FragmentManager {

    public static boolean isLoggingEnabled(int level) {
        return Log.isLoggable("FragmentManager", level);
    }
}
