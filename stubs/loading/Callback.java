// Stands in for androidx.core's font callback that reports a retrieved typeface (posted to its handler).
package loading;

import android.graphics.Typeface;

import app.dispatch.CompatDelegate;
import work.store.PreferenceDao;

public class Callback implements Runnable {
    public final Object callback;
    public final Object value;

    public Callback(PreferenceDao owner, Object callback, Object result, int kind) {
        this.callback = callback;
        this.value = result;
    }

    /** The callback is the font-callback adapter (CompatDelegate kind 8) around its target. */
    @Override
    public void run() {
        ((TypefaceTarget) ((CompatDelegate) callback).delegate).applyTypeface((Typeface) value);
    }
}
