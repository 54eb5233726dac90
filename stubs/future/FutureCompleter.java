// Stands in for androidx.concurrent's CallbackToFutureAdapter (getFuture) and its Completer: the future is completed
// through the completer; cancelling the future completes the completer's cancellation future.
package future;

import java.util.concurrent.CompletableFuture;

/**
 * A completer that is dropped without being set leaves its future pending forever here. The
 * androidx Completer fails the future with FutureGarbageCollectedException when the completer is
 * collected.
 */
public class FutureCompleter {
    public CancellationFuture cancellation = new CancellationFuture();
    public final SafeFuture future = new SafeFuture(this);
    /** What attach returned (the resolver's class when it returned null). */
    public Object tag;

    /** A future whose completer the resolver's attach gets; an exception from attach fails it. */
    public static SafeFuture getFuture(FutureResolver resolver) {
        FutureCompleter completer = new FutureCompleter();
        completer.tag = resolver.getClass();
        try {
            Object tag = resolver.attach(completer);
            if (tag != null) {
                completer.tag = tag;
            }
        } catch (Exception e) {
            completer.future.completeExceptionally(e);
        }
        return completer.future;
    }

    public boolean set(Object value) {
        return future.complete(value);
    }

    public boolean setException(Throwable failure) {
        return future.completeExceptionally(failure);
    }

    /** Cancels the future without telling the cancellation listeners (the work ended itself). */
    public boolean setCancelled() {
        return future.cancelled(false);
    }

    public static final class SafeFuture extends CompletableFuture<Object> {
        public final FutureCompleter completer;

        SafeFuture(FutureCompleter completer) {
            this.completer = completer;
        }

        @Override
        public boolean cancel(boolean mayInterrupt) {
            return cancelled(true);
        }

        boolean cancelled(boolean tell) {
            boolean cancelled = super.cancel(false);
            if (cancelled && tell) {
                completer.cancellation.complete(null);
            }
            return cancelled;
        }
    }
}
