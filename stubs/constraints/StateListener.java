// Compile-only stand-in for WorkManager's ConstraintListener ([runtime-internals]).
package constraints;

public interface StateListener {
    void onStateChanged(Object state);
}
