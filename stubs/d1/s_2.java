// Stands in for Room's InvalidationTracker (≡ invalidation.TableTracker): the tables a database holds and the
// observers told after each write.
package d1;

import database.DatabaseSession;

import invalidation.TableTracker;

import java.util.Map;

public final class s_2 extends TableTracker {
    public final DatabaseSession database;

    public s_2(DatabaseSession database, Map shadowTables, Map viewTables, String... tables) {
        super(tables);
        this.database = database;
    }

    public void addObserver(Runnable observer) {
        addObserver(tables -> observer.run());
    }
}
