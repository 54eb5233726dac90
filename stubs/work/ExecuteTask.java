// Stands in for WorkManager's executeAsync body (compiles only so far: the completer has no results yet).
package work;

import java.util.concurrent.atomic.AtomicBoolean;

import function.Action;
import future.FutureCompleter;

public final class ExecuteTask implements Runnable {
    public final AtomicBoolean cancelled;
    public final FutureCompleter completer;
    public final Action block;
    public final int kind;

    public ExecuteTask(AtomicBoolean cancelled, FutureCompleter completer, Action block, int kind) {
        this.cancelled = cancelled;
        this.completer = completer;
        this.block = block;
        this.kind = kind;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("work futures are not in this build yet");
    }
}
