// Stands in for WorkManager's ConstraintListener: hears a constraint tracker's new state.
package constraints;

public interface ConstraintListener {
    void onStateChanged(Object state);
}
