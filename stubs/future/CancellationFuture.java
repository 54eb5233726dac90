// Stands in for androidx.concurrent's ResolvableFuture as a completer's cancellation future: completed when the
// completer's future is cancelled, which runs its listeners.
package future;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public final class CancellationFuture extends CompletableFuture<Object> {
    public void addListener(Runnable listener, Executor executor) {
        whenComplete((value, failure) -> executor.execute(listener));
    }
}
