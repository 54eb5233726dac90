/*
 * Checks that OperationHolder.onCancel finishes a running animator rather than leaving it midway.
 * Afterwards it is no longer running, its end listener has fired, and its value sits at the end of
 * its 0..1 range.
 */
package app.peers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import androidx.fragment.app.SpecialEffectsOperation;
import androidx.fragment.app.AnimationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class OperationHolderTest {

    @Test
    public void cancellingTheAnimationEndsTheRunningAnimator() {
        // A 10 s duration keeps the animator running through the test, so only onCancel can end
        // it.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(10_000);
        boolean[] ended = {false};
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ended[0] = true;
            }
        });
        animator.start();
        assertTrue(animator.isRunning());
        new OperationHolder(new AnimationInfo(), animator, new SpecialEffectsOperation()).onCancel();
        assertFalse(animator.isRunning());
        assertTrue(ended[0]);
        // A value of 1F, the end of the range, shows the animator was taken to its end value
        // rather than stopped at its current one.
        assertEquals(1F, (float) animator.getAnimatedValue(), 0F);
    }
}
