// Stands in for WorkManager's ConstraintListener: hears a constraint tracker's new state.
package constraints;

public interface StateListener {
    void onStateChanged(Object state);
}
