// Stands in for WorkManager's executeAsync body: unless cancelled before it runs, completes the completer with the
// block's result, or with its exception.
package work;

import java.util.concurrent.atomic.AtomicBoolean;

import future.FutureCompleter;
import kotlin.jvm.functions.Function0;

public final class ExecuteTask implements Runnable {
    public final AtomicBoolean cancelled;
    public final FutureCompleter completer;
    public final Function0 block;
    public final int kind;

    public ExecuteTask(AtomicBoolean cancelled, FutureCompleter completer, Function0 block, int kind) {
        this.cancelled = cancelled;
        this.completer = completer;
        this.block = block;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (cancelled.get()) {
            return;
        }
        try {
            completer.set(block.invoke());
        } catch (Throwable failure) {
            completer.setException(failure);
        }
    }
}
