// Stands in for androidx.fragment's FragmentManager over the framework's (and its logging switch).
package androidx.fragment.app;

import android.util.Log;

public class FragmentManager {
    public final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public static boolean isLoggingEnabled(int level) {
        return Log.isLoggable("FragmentManager", level);
    }
}
