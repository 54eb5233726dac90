/*
 * Keeps a view's transition visibility and its parent's layout suppression in step with a
 * transition and its animator. The constructor captures the parent and suppresses its layout at
 * once. Pause and resume toggle the suppression and swap between the target visibility and
 * VISIBLE, and the end of a forward animation applies the target visibility. Once the animation is
 * cancelled, later handlers change no visibility but still release the suppression.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class VisibilityListener extends AnimatorListenerAdapter implements TransitionListener {

    public final View view;
    public final int visibility;
    public final ViewGroup parent;
    public final boolean enabled;

    /**
     * Holds the suppression state last applied, so suppressLayout calls ViewGroupUtils only when
     * the requested state differs.
     */
    public boolean layoutSuppressed;
    public boolean canceled = false;

    public VisibilityListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
        // The parent is read once here, so later reparenting is not seen; with a null parent,
        // suppression is never applied.
        this.parent = (ViewGroup) view.getParent();
        this.enabled = true;
        suppressLayout(true);
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // The listener detaches itself when the transition ends.
        transition.removeListener(this);
    }

    @Override
    public void onTransitionPause() {
        suppressLayout(false);
        if (!canceled) {
            view.setTransitionVisibility(visibility);
        }
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionRestart(Transition transition) {
    }

    @Override
    public void onTransitionResume() {
        suppressLayout(true);
        if (!canceled) {
            view.setTransitionVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        canceled = true;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Nothing to do
    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
        if (isReverse) {
            // Running in reverse makes the view visible again at the start and redraws the parent.
            view.setTransitionVisibility(View.VISIBLE);
            if (parent != null) {
                parent.invalidate();
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!canceled) {
            view.setTransitionVisibility(visibility);
            if (parent != null) {
                parent.invalidate();
            }
        }
        suppressLayout(false);
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        // A reversed end changes nothing, leaving both visibility and suppression as they were.
        if (!isReverse) {
            if (!canceled) {
                view.setTransitionVisibility(visibility);
                if (parent != null) {
                    parent.invalidate();
                }
            }
            suppressLayout(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // ignored
    }

    public void suppressLayout(boolean suppress) {
        if (enabled && layoutSuppressed != suppress) {
            if (parent != null) {
                layoutSuppressed = suppress;
                ViewGroupUtils.suppressLayout(parent, suppress);
            }
        }
    }
}
