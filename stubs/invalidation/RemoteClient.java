// Compile-only stand-in for Room's MultiInstanceInvalidationClient ([runtime-internals]).
package invalidation;

public class RemoteClient {
    public TableTracker tracker;
}
