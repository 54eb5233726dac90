// Compile-only stand-in for Room's InvalidationTracker (its observer map) ([runtime-internals]).
package invalidation;

import java.util.ArrayList;

public class TableTracker {
    public final ArrayList observerMap = new ArrayList();
}
