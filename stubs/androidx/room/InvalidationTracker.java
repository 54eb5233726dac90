// Stands in for Room's InvalidationTracker (≡ invalidation.TableTracker): the tables a database holds and the
// observers told after each write.
package androidx.room;

import database.DatabaseSession;

import invalidation.TableTracker;

import java.util.Map;

public final class InvalidationTracker extends TableTracker {
    public final DatabaseSession database;

    public InvalidationTracker(DatabaseSession database, Map shadowTables, Map viewTables, String... tables) {
        // The shadow and view table maps are ignored here.
        super(tables);
        this.database = database;
    }

    public void addObserver(Runnable observer) {
        addObserver(tables -> observer.run());
    }
}
