/*
 * Runs submitted tasks one at a time, in submission order, on the wrapped executor. execute queues
 * each command inside a DispatchRunnable that calls scheduleNext when it finishes. active is
 * non-null while a task is handed to the executor or running, and lock guards both tasks and
 * active. The two kinds differ only in the wrapper kind they create and behave alike.
 */
package app.dispatch;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    public final ArrayDeque tasks;
    public final Object lock;
    public final int kind;
    public final Executor executor;
    public Runnable active;

    public SerialExecutor(Executor executor, int kind) {
        this.kind = kind;
        this.lock = new Object();
        this.tasks = new ArrayDeque();
        this.executor = executor;
    }

    public final void scheduleNext() {

        // The next task is taken and active is set under the lock, so an empty queue leaves active
        // null and the next execute starts work again.
        switch (this.kind) {
            case 0:
                synchronized (this.lock) {
                    Object next = this.tasks.poll();
                    this.active = ((Runnable) next);
                    Runnable runnable = this.active;
                    if (runnable != null) {
                        this.executor.execute(runnable);
                    }
                }
                return;
            default:
                synchronized (this.lock) {
                    Object poll = this.tasks.poll();
                    this.active = (Runnable) poll;
                    Runnable execRunnable = this.active;
                    if (poll != null) {
                        executor.execute(execRunnable);
                    }
                }
                return;
        }

    }


    @Override
    public final void execute(Runnable command) {
        switch (this.kind) {
            case 0:
                synchronized (this.lock) {
                    this.tasks.add(new DispatchRunnable(this, 0, command));
                    // Starts work at once only when idle; otherwise the running task's
                    // scheduleNext picks up the new one.
                    if (this.active == null) {
                        scheduleNext();
                    }
                    return;
                }
            default:
                synchronized (this.lock) {
                    this.tasks.offer(new DispatchRunnable(this, command));
                    if (this.active == null) {
                        scheduleNext();
                    }
                }
        }

    }

}
