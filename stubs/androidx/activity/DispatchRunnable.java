// Stands in for androidx.core's font callback that reports a failed request (posted to its handler).
package androidx.activity;

import work.store.PreferenceDao;

public class DispatchRunnable implements Runnable {
    public final PreferenceDao owner;
    public final Object callback;
    public final Object value;
    public final int kind;

    public DispatchRunnable(PreferenceDao owner, Object callback, int status, int kind) {
        this.owner = owner;
        this.callback = callback;
        this.value = status;
        this.kind = kind;
    }

    @Override
    public void run() {
        // the font callbacks of app.dispatch.CompatDelegate are not in the build yet
        throw new UnsupportedOperationException("font callback " + kind);
    }
}
