// Stands in for androidx.core's font callback that reports a retrieved typeface (posted to its handler).
package loading;

import work.store.PreferenceDao;

public class Callback implements Runnable {
    public final PreferenceDao owner;
    public final Object callback;
    public final Object value;
    public final int kind;

    public Callback(PreferenceDao owner, Object callback, Object result, int kind) {
        this.owner = owner;
        this.callback = callback;
        this.value = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        // the font callbacks of app.dispatch.CompatDelegate are not in the build yet
        throw new UnsupportedOperationException("font callback " + kind);
    }
}
