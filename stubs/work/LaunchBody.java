// Stands in for WorkManager's launchFuture coroutine body: runs the block and completes the completer with its
// result (cancelled on a CancellationException, failed on another exception).
package work;

import java.util.concurrent.CancellationException;

import continuations.BaseContinuation;
import coroutine.context.Continuation;
import coroutine.context.CoroutineContext;
import function.SuspendAction;
import future.FutureCompleter;
import jobs.FailedState;
import kotlin.Unit;

public final class LaunchBody implements SuspendAction {
    public final SuspendAction block;
    public final FutureCompleter completer;
    /**
     * Stored but never read; invoke resumes only the completion passed to it.
     */
    public final Object continuation;

    public LaunchBody(SuspendAction block, FutureCompleter completer, Object continuation) {
        this.block = block;
        this.completer = completer;
        this.continuation = continuation;
    }

    @Override
    public Object invoke(Object scope, Continuation completion) {
        Object result;
        try {
            result = block.invoke(scope, new Continuation() {
                @Override
                public CoroutineContext getContext() {
                    return completion.getContext();
                }

                @Override
                public void resumeWith(Object result) {
                    complete(result);
                    completion.resumeWith(Unit.INSTANCE);
                }
            });
        } catch (Throwable failure) {
            result = new FailedState(failure);
        }
        if (result == BaseContinuation.SUSPENDED) {
            return result;
        }
        complete(result);
        return Unit.INSTANCE;
    }

    private void complete(Object result) {
        Throwable failure = result instanceof FailedState ? ((FailedState) result).cause : null;
        if (failure == null) {
            completer.set(result);
        } else if (failure instanceof CancellationException) {
            completer.setCancelled();
        } else {
            completer.setException(failure);
        }
    }
}
