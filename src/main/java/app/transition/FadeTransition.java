/*
 * An empty final subclass of VisibilityTransition that adds no members.
 */
package app.transition;

public final class FadeTransition extends VisibilityTransition {

}
