package app.transition;

/** A transition (androidx Transition role); only its cancel so far. */
public abstract class Transition {
    public abstract void cancel();
}
