// Stand-in for androidx.profileinstaller's Handler helper: an asynchronous handler on a looper.
package profile;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {
    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
