// Stands in for androidx.transition's Transition.TransitionListener (pause and resume without the transition).
package app.transition;

public interface TransitionListener {
    default void onTransitionStart(Transition transition) {
    }

    void onTransitionEnd(Transition transition);

    void onTransitionCancel(Transition transition);

    void onTransitionPause();

    void onTransitionResume();

    void onTransitionRestart(Transition transition);
}
