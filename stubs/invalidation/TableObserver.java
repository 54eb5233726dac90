// Compile-only stand-in for Room's InvalidationTracker.Observer ([runtime-internals]).
package invalidation;

public interface TableObserver {
    boolean isRemote();
}
