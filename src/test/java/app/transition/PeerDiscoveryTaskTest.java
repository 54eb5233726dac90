/*
 * Exercises the roles of PeerDiscoveryTask, selected by its constructor arguments and trailing
 * int, through the future that FutureCompleter.getFuture builds around it. One role launches a
 * suspend body as a job under a given parent, and another runs a block on an executor under a tag.
 * A third runs a block and posts an OperationState to LiveData, and two more react to a cancel
 * signal. Each test drives the future with direct or queued executors and checks its result, its
 * failure cause or its cancellation.
 */
package app.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import continuations.BaseContinuation;
import coroutine.CoroutineStart;
import coroutine.context.Continuation;
import coroutine.context.EmptyContext;
import kotlin.jvm.functions.Function0;
import function.SuspendAction;
import future.FutureCompleter;
import future.FutureCompleter.SafeFuture;
import jobs.FailedState;
import jobs.JobBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import work.OperationState;

@RunWith(RobolectricTestRunner.class)
public class PeerDiscoveryTaskTest {
    /**
     * Waits up to five seconds and returns the cause the future failed with. A normal completion
     * becomes an AssertionError, and a timeout escapes as an exception.
     */
    private static Throwable failure(SafeFuture future) throws Exception {
        try {
            future.get(5, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            return e.getCause();
        }
        throw new AssertionError("completed");
    }

    @Test
    public void launchedFutureCompletesWithTheBodysResultAndItsCancelCancelsTheJob() throws Exception {
        JobBase job = new JobBase(EmptyContext.INSTANCE, true);
        SuspendAction found = (scope, continuation) -> "peers";
        assertEquals("peers", FutureCompleter.getFuture(new PeerDiscoveryTask(job, CoroutineStart.DEFAULT, found, 1))
                .get(5, TimeUnit.SECONDS));
        SuspendAction failing = (scope, continuation) -> {
            throw new IllegalStateException("no route");
        };
        assertEquals("no route", failure(FutureCompleter.getFuture(
                new PeerDiscoveryTask(job, CoroutineStart.DEFAULT, failing, 1))).getMessage());

        // Holds the continuation that the suspending body captured, so the test can resume it
        // after the cancel.
        Continuation[] waiting = new Continuation[1];
        SuspendAction suspending = (scope, continuation) -> {
            waiting[0] = continuation;
            return BaseContinuation.SUSPENDED;
        };
        SafeFuture future = FutureCompleter.getFuture(
                new PeerDiscoveryTask(job, CoroutineStart.UNDISPATCHED, suspending, 1));
        // For the launch role the completer's tag is the launched child job, which lets the test
        // inspect it.
        JobBase launched = (JobBase) future.completer.tag;
        // Cancelling the future cancels both the launched job and the parent job passed in, as the
        // next two assertions show.
        future.cancel(true);
        assertTrue(job.isCancelled());
        assertTrue(launched.isCancelled());
        // A late resume does not revive the future: it stays cancelled and the launched job ends
        // in a failed state.
        waiting[0].resumeWith("late");
        assertTrue(future.isCancelled());
        assertTrue(launched.getState() instanceof FailedState);
    }

    @Test
    public void executedFutureCompletesWithTheBlocksResultUnlessCancelledBeforeItRuns() throws Exception {
        List<Runnable> queued = new ArrayList<>();
        // Queues tasks without running them, so the test decides when, or after a cancel whether,
        // each block runs.
        Executor later = queued::add;
        SafeFuture future = FutureCompleter.getFuture(new PeerDiscoveryTask(later, "lookup", (Function0) () -> 42, 2));
        assertEquals("lookup", future.completer.tag);
        queued.get(0).run();
        assertEquals(42, future.get());

        AtomicInteger runs = new AtomicInteger();
        future = FutureCompleter.getFuture(new PeerDiscoveryTask(later, "lookup", (Function0) runs::incrementAndGet, 2));
        future.cancel(true);
        // Runs the second queued task after the cancel; the counter staying at 0 shows that the
        // block is skipped.
        queued.get(1).run();
        assertEquals(0, runs.get());
        assertTrue(future.isCancelled());
    }

    @Test
    public void operationPostsItsStateAndCompletesTheFuture() throws Exception {
        MutableLiveData<OperationState> state = new MutableLiveData<>();
        // Runs the block on the calling thread, so the future is already done before the looper is
        // idled.
        Executor now = Runnable::run;
        SafeFuture future = FutureCompleter.getFuture(new PeerDiscoveryTask(now, (Function0) () -> null, state, 0));
        // The state is posted to the main looper, so the LiveData holds it only after the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(OperationState.SUCCESS, state.getValue());
        assertSame(OperationState.SUCCESS, future.get());

        IllegalStateException broken = new IllegalStateException("db");
        future = FutureCompleter.getFuture(new PeerDiscoveryTask(now, (Function0) () -> {
            throw broken;
        }, state, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The same exception instance is kept both as the state's failure and as the future's
        // cause.
        assertSame(broken, state.getValue().failure);
        assertSame(broken, failure(future));
    }

    @Test
    public void cancelSignalCancelsTheTransitionThenCompletesOrRunsTheGivenRunnable() {
        List<String> calls = new ArrayList<>();
        Transition transition = new Transition() {
            @Override
            public void cancel() {
                calls.add("transition");
            }
        };
        new PeerDiscoveryTask(transition, () -> calls.add("complete")).onCancel();
        assertEquals(List.of("transition", "complete"), calls);
        calls.clear();
        // With a runnable in front, the cancel signal runs only that runnable; neither the
        // transition's cancel nor the completion runs.
        new PeerDiscoveryTask((Runnable) () -> calls.add("runnable"), (Runnable) () -> calls.add("complete"),
                transition, 0).onCancel();
        assertEquals(List.of("runnable"), calls);
    }
}
