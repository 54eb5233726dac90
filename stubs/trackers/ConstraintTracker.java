// Stands in for WorkManager's ConstraintTracker: the current state of a constraint; a change is told to a copy of the
// listeners on the main looper (DispatchRunnable kind 8).
package trackers;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.dispatch.DispatchRunnable;
import constraints.ConstraintListener;

public class ConstraintTracker {
    /**
     * A list, so the same listener can be held twice and is told twice; WorkManager keeps
     * listeners in a LinkedHashSet, which drops a duplicate.
     */
    public final List<ConstraintListener> listeners = new ArrayList<>();
    public Object currentState;

    public synchronized void setState(Object state) {
        if (!Objects.equals(currentState, state)) {
            currentState = state;
            new Handler(Looper.getMainLooper()).post(new DispatchRunnable(new ArrayList<>(listeners), 8, this));
        }
    }
}
