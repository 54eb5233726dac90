// Stands in for androidx.concurrent's ResolvableFuture (its listeners only so far).
package future;

import java.util.concurrent.Executor;

public interface CancellationFuture {
    void addListener(Runnable listener, Executor executor);
}
