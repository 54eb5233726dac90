// Compile-only stand-in for Room's ObserverWrapper ([runtime-internals]).
package invalidation;

public interface ObserverEntry {
    void notifyByTableNames(String[] tables);
}
