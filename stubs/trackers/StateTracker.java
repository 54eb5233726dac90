// Compile-only stand-in for WorkManager's ConstraintTracker (its current state) ([runtime-internals]).
package trackers;

public class StateTracker {
    public Object currentState;
}
