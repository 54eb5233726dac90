// Stands in for androidx.core's font callback that reports a failed request (posted to its handler).
package androidx.activity;

import app.dispatch.CompatDelegate;
import loading.TypefaceTarget;
import work.store.PreferenceDao;

public class DispatchRunnable implements Runnable {
    public final Object callback;
    public final int status;

    public DispatchRunnable(PreferenceDao owner, Object callback, int status, int kind) {
        this.callback = callback;
        this.status = status;
    }

    /** The callback is the font-callback adapter (CompatDelegate kind 8) around its target. */
    @Override
    public void run() {
        ((TypefaceTarget) ((CompatDelegate) callback).delegate).onFontRetrievalFailed(status);
    }
}
