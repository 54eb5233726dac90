/*
 * Runs DispatchRunnable's numbered kinds through the library code that builds each one, and each
 * test is named after the kind it covers. The kinds are a font callback, a strict-mode death
 * penalty, the profile installer's delayed write, cross-instance database invalidation, a
 * WorkManager time limit, a constraint tracker's listener fan-out and the skipping of a cancelled
 * queued work. Robolectric's main looper only runs posted messages when the test idles it by hand.
 * So an assertion placed before an idle call proves the work was posted rather than run inline.
 * Worker tests wait on latches instead, because their doWork runs on other threads.
 */
package app.dispatch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.Worker;

import database.DatabaseSession;
import filedao.FileInfo;
import invalidation.RemoteClient;
import loading.TypefaceTarget;
import profile.DiagnosticsCallback;
import runtime.StartStopToken;
import shared.Statics;
import strictmode.PolicyViolation;
import timing.TimeLimiter;
import trackers.ConstraintTracker;
import work.WorkManagerCore;
import work.store.WorkGenerationalId;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import threads.odin.data.files.Files;

/** DispatchRunnable's library kinds, each built by the stand-in of its library. */
@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableKindsTest {
    /**
     * The Robolectric application context, shared by the workers, the database builders and the
     * profile installer.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Moves the main looper's clock forward by millis and runs every message due by then; messages
     * delayed past that point stay queued for a later call.
     */
    private static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A work that runs until it is stopped (at most 10 s); started counts down when it begins. */
    private Worker blocking(CountDownLatch started) {
        return new Worker(context, new Bundle()) {
            @Override
            public void doWork() {
                started.countDown();
                // Checks isStopped every 10 ms (parkNanos of 10_000_000 ns) for at most 1000
                // rounds, which gives the 10 s cap; a stop request ends the loop within about one
                // round.
                for (int i = 0; i < 1000 && !isStopped(); i++) {
                    LockSupport.parkNanos(10_000_000);
                }
            }
        };
    }

    @Test
    public void kind1HandsARetrievedFontToItsCallbackOnTheMainThread() {
        AtomicReference<Typeface> applied = new AtomicReference<>();
        TypefaceTarget callback = applied::set;
        // The callback must not run on the calling thread: assertNull shows it was only posted,
        // and the idle that follows delivers it.
        callback.callbackSuccessAsync(Typeface.MONOSPACE, null);
        assertNull(applied.get());
        shadowOf(getMainLooper()).idle();
        assertSame(Typeface.MONOSPACE, applied.get());
    }

    @Test
    public void kind3LogsAndThrowsAPenaltyDeathViolation() {
        PolicyViolation violation = new PolicyViolation();
        // assertSame on the thrown object shows kind 3 rethrows the very violation it was given,
        // after logging it under the FragmentStrictMode tag with the fragment's name.
        assertSame(violation, assertThrows(PolicyViolation.class, new DispatchRunnable("FilesFragment", 3, violation)::run));
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("FragmentStrictMode").get(0);
        assertEquals("Policy violation with PENALTY_DEATH in FilesFragment", item.msg);
        assertSame(violation, item.throwable);
    }

    @Test
    public void kind4WritesTheProfileFiveToSixSecondsAfterTheFirstFrame() throws InterruptedException {
        BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        // Statics.diagnostics is global, so the capturing callback is put back in finally;
        // otherwise a failing assertion would leak it into later tests.
        DiagnosticsCallback saved = Statics.diagnostics;
        Statics.diagnostics = new DiagnosticsCallback() {
            @Override
            public void onResult(int code, Object data) {
                results.add(code);
            }

            @Override
            public void onDiagnostic() {
            }
        };
        try {
            new ProfileInstallerInitializer().create(context);
            // Clock arithmetic: 100 + 4850 = 4950 ms, still short of five seconds, so the 300 ms
            // poll must stay empty; the extra 1100 ms brings the total to 6050 ms, past six
            // seconds. The waiting polls allow the result to be delivered from another thread.
            idleFor(100);
            idleFor(4850);
            assertNull(results.poll(300, TimeUnit.MILLISECONDS));
            idleFor(1100);
            // the app has no baseline profile to install
            assertEquals(Integer.valueOf(6), results.poll(10, TimeUnit.SECONDS));
        } finally {
            Statics.diagnostics = saved;
        }
    }

    @Test
    public void kind5TellsAWriteToOneInstanceOfADatabaseToTheOthersLocalObservers() throws InterruptedException {
        Files first = DatabaseSession.build(context, Files.class, "shared");
        Files second = DatabaseSession.build(context, Files.class, "shared");
        // Both databases use the name "shared". Each tracker gets a RemoteClient on that name
        // whose executor is Runnable::run, so forwarded notifications run directly on the
        // notifying thread instead of going through a queue.
        new RemoteClient("shared", first.getInvalidationTracker(), Runnable::run);
        new RemoteClient("shared", second.getInvalidationTracker(), Runnable::run);
        AtomicInteger firstTold = new AtomicInteger();
        AtomicInteger secondTold = new AtomicInteger();
        first.getInvalidationTracker().addObserver(firstTold::incrementAndGet);
        second.getInvalidationTracker().addObserver(secondTold::incrementAndGet);
        // a remote observer told again would send the write back and forth without end
        Thread writer = new Thread(() -> first.insert(new FileInfo(0L, "a.txt", "text/plain", null, 1, null, false)));
        writer.start();
        writer.join();
        assertEquals(1, firstTold.get());
        assertEquals(1, secondTold.get());
    }

    @Test
    public void kind7StopsATrackedWorkWhenItsTimeIsUp() throws InterruptedException {
        WorkManagerCore workManager = WorkManagerCore.getInstance(context);
        CountDownLatch started = new CountDownLatch(1);
        Worker worker = blocking(started);
        workManager.enqueue(worker);
        // Waits until doWork has begun, so the time limit is placed on a work that is already
        // running.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // The limit is 60 000 ms of main-looper time: at 59 000 ms the worker must still be
        // running, and the final 1 000 ms reaches the limit exactly.
        new TimeLimiter(workManager).track(new StartStopToken(new WorkGenerationalId(worker.id.toString(), 0)), 60_000);
        idleFor(59_000);
        assertFalse(worker.isStopped());
        idleFor(1_000);
        assertTrue(worker.isStopped());
    }

    @Test
    public void kind8TellsEachListenerOfANewStateOnce() {
        ConstraintTracker tracker = new ConstraintTracker();
        List<Object> heard = new ArrayList<>();
        tracker.listeners.add(heard::add);
        tracker.listeners.add(state -> heard.add("second " + state));
        // The same state is set twice, yet nothing is heard before the idle. Afterwards each
        // listener has heard true once, in the order the listeners were added, so the repeated
        // state adds no second notification.
        tracker.setState(true);
        tracker.setState(true);
        assertEquals(List.of(), heard);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(true, "second true"), heard);
    }

    @Test
    public void kind9KeepsACancelledQueuedWorkFromRunning() throws InterruptedException {
        WorkManagerCore workManager = WorkManagerCore.getInstance(context);
        CountDownLatch firstStarted = new CountDownLatch(1);
        Worker first = blocking(firstStarted);
        AtomicInteger ran = new AtomicInteger();
        Worker queued = new Worker(context, new Bundle()) {
            @Override
            public void doWork() {
                ran.incrementAndGet();
            }
        };
        CountDownLatch lastRan = new CountDownLatch(1);
        Worker last = new Worker(context, new Bundle()) {
            @Override
            public void doWork() {
                lastRan.countDown();
            }
        };
        workManager.enqueue(first);
        workManager.enqueue(queued);
        workManager.enqueue(last);
        assertTrue(firstStarted.await(10, TimeUnit.SECONDS));
        // queued is cancelled while first is still inside doWork. Cancelling first then lets the
        // later works go on; last running shows the queue got past queued, and ran staying 0 shows
        // queued was skipped, not run.
        workManager.cancelWorkById(queued.id);
        workManager.cancelWorkById(first.id);
        assertTrue(lastRan.await(10, TimeUnit.SECONDS));
        assertEquals(0, ran.get());
    }
}
