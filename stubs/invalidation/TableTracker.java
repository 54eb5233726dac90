// Stands in for Room's InvalidationTracker: the tables of a database and its observers (each watches them all), told
// after a write.
package invalidation;

import app.linkedmap.LinkedEntry;
import app.linkedmap.LinkedMap;

public class TableTracker {
    public final String[] tables;
    public final LinkedMap<TableObserver, ObserverEntry> observerMap = new LinkedMap<>();

    public TableTracker(String... tables) {
        this.tables = tables;
    }

    public void addObserver(TableObserver observer) {
        synchronized (observerMap) {
            observerMap.put(observer, new ObserverEntry(observer, tables));
        }
    }

    /** A write to the tables: every observer hears it, the remote ones pass it on. */
    public void refresh() {
        // Tells the observers at once on the caller's thread while holding the map's lock; Room
        // refreshes on its query executor.
        synchronized (observerMap) {
            for (LinkedEntry<TableObserver, ObserverEntry> entry : observerMap) {
                entry.value.notifyByTableNames(tables);
            }
        }
    }
}
