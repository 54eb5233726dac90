/*
 * Checks SerialExecutor for kinds 0 and 1 over a four-thread pool. Twenty tasks must never overlap
 * and must run in submission order, even though task 5 throws. A latch task queued last marks the
 * point where all twenty have finished.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.IntStream;

import org.junit.Test;

public class SerialExecutorTest {

    @Test
    public void tasksRunOneAtATimeInOrderEvenWhenOneThrows() throws InterruptedException {
        // kind 0 (WorkManager's executor) and another kind (Room's transaction executor)
        for (int kind : new int[] {0, 1}) {
            // New threads swallow uncaught exceptions, so task 5's throw neither prints nor fails
            // the run; its order entry has already been recorded by then.
            ExecutorService pool = Executors.newFixedThreadPool(4, task -> {
                Thread thread = new Thread(task);
                thread.setUncaughtExceptionHandler((t, e) -> { });
                return thread;
            });
            SerialExecutor serial = new SerialExecutor(pool, kind);
            List<Integer> order = new CopyOnWriteArrayList<>();
            AtomicInteger running = new AtomicInteger();
            for (int i = 0; i < 20; i++) {
                int n = i;
                serial.execute(() -> {
                    // a task that overlaps another is noted as -1
                    order.add(running.incrementAndGet() == 1 ? n : -1);
                    LockSupport.parkNanos(1_000_000);
                    running.decrementAndGet();
                    if (n == 5) {
                        throw new IllegalStateException("task 5");
                    }
                });
            }
            CountDownLatch done = new CountDownLatch(1);
            serial.execute(done::countDown);
            // Once the latch task has run, all twenty entries are present. Comparing them with
            // 0..19 shows no task overlapped another and the throw in task 5 did not stop tasks 6
            // to 19.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            pool.shutdown();
            assertEquals(IntStream.range(0, 20).boxed().toList(), order);
        }
    }
}
