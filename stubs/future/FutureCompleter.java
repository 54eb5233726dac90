// Stands in for androidx.concurrent's CallbackToFutureAdapter.Completer (its cancellation future only so far).
package future;

public class FutureCompleter {
    public CancellationFuture cancellation;
}
