// Stands in for androidx.core's ResourcesCompat.FontCallback: a retrieved font is handed to onFontRetrieved
// (applyTypeface) on the handler's thread (DispatchRunnable kind 1). Kept out of a package named "fonts", whose
// folder on the class path would hide Robolectric's fonts from native graphics.
package loading;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchRunnable;

public interface TypefaceTarget {
    void applyTypeface(Typeface typeface);

    /** A target that doesn't override this ignores a failed request. */
    default void onFontRetrievalFailed(int reason) {
    }

    /** callbackSuccessAsync: no handler means the main thread's. */
    default void callbackSuccessAsync(Typeface typeface, Handler handler) {
        (handler != null ? handler : new Handler(Looper.getMainLooper())).post(new DispatchRunnable(this, 1, typeface));
    }
}
