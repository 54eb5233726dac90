// Stands in for WorkManager's launchFuture coroutine body (type only so far).
package work;

import function.SuspendAction;
import future.FutureCompleter;

public final class LaunchBody {
    public final SuspendAction block;
    public final FutureCompleter completer;
    public final Object continuation;

    public LaunchBody(SuspendAction block, FutureCompleter completer, Object continuation) {
        this.block = block;
        this.completer = completer;
        this.continuation = continuation;
    }
}
