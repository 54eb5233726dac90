// Stands in for androidx.transition's Visibility, the base of FadeTransition (no animator of its own here).
package app.transition;

public class VisibilityTransition extends Transition {
}
