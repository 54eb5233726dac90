/*
 * Checks two animator listeners against real ObjectAnimators on a view's transitionAlpha.
 * ViewLayerAlphaListener gives a fading view a hardware layer while it animates. At end or cancel
 * it restores the layer type and a full transition alpha. VisibilityListener applies a final
 * visibility at the end and keeps the parent's layout suppressed until then. It also removes
 * itself from the transition once the transition ends.
 */
package app.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransitionListenersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a 0 to 1 fade that carries the layer listener; each run gets a new animator.
     */
    private static ObjectAnimator fade(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "transitionAlpha", 0f, 1f);
        animator.addListener(new ViewLayerAlphaListener(view));
        return animator;
    }

    @Test
    public void fadingViewGetsItsLayerTypeAndAlphaBackAtTheEndOrOnCancel() {
        View view = new View(context);
        ObjectAnimator animator = fade(view);
        animator.start();
        assertEquals(View.LAYER_TYPE_HARDWARE, view.getLayerType());
        animator.end();
        assertEquals(View.LAYER_TYPE_NONE, view.getLayerType());
        assertEquals(1f, view.getTransitionAlpha(), 0f);

        animator = fade(view);
        animator.start();
        // Start applies the first value, so the cancel below has a real alpha of 0 to undo.
        assertEquals(0f, view.getTransitionAlpha(), 0f);
        animator.cancel();
        assertEquals(View.LAYER_TYPE_NONE, view.getLayerType());
        assertEquals(1f, view.getTransitionAlpha(), 0f);

        // a layer type set by someone else stays
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        animator = fade(view);
        animator.start();
        animator.end();
        // The listener resets only a layer type it set itself; a software layer chosen beforehand
        // survives the end.
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
    }

    @Test
    public void disappearingViewGetsItsFinalVisibilityAtTheEnd() {
        FrameLayout parent = new FrameLayout(context);
        View view = new View(context);
        parent.addView(view);
        FadeTransition transition = new FadeTransition();
        VisibilityListener listener = new VisibilityListener(view, View.INVISIBLE);
        transition.addListener(listener);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "transitionAlpha", 1f, 0f);
        animator.addListener(listener);
        // The parent's layout is already suppressed once the listener is registered, before the
        // animation starts.
        assertTrue(parent.isLayoutSuppressed());
        animator.start();
        // The view stays visible while it fades; the final visibility is applied only at the end.
        assertEquals(View.VISIBLE, view.getVisibility());
        animator.end();
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertFalse(parent.isLayoutSuppressed());
        listener.onTransitionEnd(transition);
        // Ending the transition unregisters the listener from it.
        assertTrue(transition.listeners.isEmpty());
    }
}
