// Stands in for kotlinx.coroutines.Job: the context entry under ContextKeys.job that can be cancelled.
package coroutine;

import java.util.concurrent.CancellationException;

import coroutine.context.ContextEntry;

public interface Job extends ContextEntry {
    /** Cancels the job and its children; a null cause stands for the default cancellation. */
    void cancel(CancellationException cause);

    boolean isCancelled();
}
