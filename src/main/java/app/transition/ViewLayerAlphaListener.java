/*
 * Listens to both a transition and its animator to manage a view's alpha and rendering layer
 * during a fade. Pausing records the current transition alpha in a view tag and resuming clears
 * it. The animation turns on a hardware layer at start and restores the layer type and alpha at
 * the end or on cancel.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import threads.server.R;

public final class ViewLayerAlphaListener extends AnimatorListenerAdapter implements TransitionListener {
    public final View view;
    /**
     * Set only when this listener turned the hardware layer on, so the end handler removes just a
     * layer it added.
     */
    public boolean layerSet = false;

    public ViewLayerAlphaListener(View view) {
        this.view = view;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // ignored
    }

    @Override
    public void onTransitionStart(Transition transition) {
        // ignored
    }

    @Override
    public void onTransitionPause() {
        // A view that is not VISIBLE records 0 rather than its transition alpha.
        float alpha = view.getVisibility() == View.VISIBLE ?
                view.getTransitionAlpha() : 0;
        view.setTag(R.id.transition_pause_alpha, alpha);
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        // ignored
    }

    @Override
    public void onTransitionRestart(Transition transition) {
        // ignored
    }

    @Override
    public void onTransitionResume() {
        view.setTag(R.id.transition_pause_alpha, null);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Render through a hardware layer while animating if the view draws overlapping content
        if (view.hasOverlappingRendering() && view.getLayerType() == View.LAYER_TYPE_NONE) {
            layerSet = true;
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onAnimationEnd(animation, false);
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean reversed) {
        if (layerSet) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // A reversed end leaves the alpha as the animation left it; a forward end or a cancel
        // resets it to 1.
        if (!reversed) {
            view.setTransitionAlpha(1);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        view.setTransitionAlpha(1);
    }
}
