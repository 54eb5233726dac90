package app.transition;

import java.util.ArrayList;

/** A transition (androidx Transition role): its listeners, told when it is cancelled. */
public abstract class Transition {
    public final ArrayList<TransitionListener> listeners = new ArrayList<>();

    public Transition addListener(TransitionListener listener) {
        listeners.add(listener);
        return this;
    }

    public Transition removeListener(TransitionListener listener) {
        listeners.remove(listener);
        return this;
    }

    public void cancel() {
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionCancel(this);
        }
    }
}
