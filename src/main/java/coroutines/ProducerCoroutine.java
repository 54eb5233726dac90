/*
 * Runs as a job that is also a pipe. Every send, receive, try, iterator and close call goes
 * straight to the delegate pipe given at construction, while job events are turned into pipe
 * actions. Normal completion closes the delegate without a cause, and a failure closes it with the
 * cause. Cancellation cancels the delegate before it cancels the job itself. The delegate is the
 * only shared state, so anyone holding that pipe sees these closes and cancels.
 */
package coroutines;

import handlers.CompletionHandler;

import java.util.concurrent.CancellationException;

import jobs.JobCancellationException;
import jobs.FailedState;
import jobs.FinishingState;
import jobs.JobBase;

import coroutine.context.Continuation;
import coroutine.context.CoroutineContext;

public final class ProducerCoroutine extends JobBase implements ProducerScope, Pipe {
    public final Pipe delegate;

    public ProducerCoroutine(CoroutineContext coroutineContext, BufferedPipe continuation) {
        super(coroutineContext, true);
        this.delegate = continuation;
    }

    @Override
    public final void handleException(Throwable cause, boolean handled) {
        // The failure is reported to the context only when the delegate did not take it and it is
        // not handled.
        if (!this.delegate.close(cause)) {
            if (!handled) {
                runtime.CallbackBase.reportException(context, cause);
            }
        }
    }

    @Override
    public final void completeResume(Object obj) {
        // The completion value obj is not used; success only closes the delegate with a null
        // cause.
        this.delegate.close(null);
    }

    @Override
    public final void invokeOnClose(CompletionHandler handler) {
        this.delegate.invokeOnClose(handler);
    }

    @Override
    public final Object receive(Continuation continuation) {
        return this.delegate.receive(continuation);
    }

    @Override
    public final boolean close(Throwable cause) {
        // Returns the delegate's answer, which handleException relies on: it reports a failure
        // only when this close returns false.
        return this.delegate.close(cause);
    }

    @Override
    public final boolean isClosedForSend() {
        return this.delegate.isClosedForSend();
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        Object state = getState();
        // Cancelling is a no-op once the job has failed or is already being cancelled.
        if ((state instanceof FailedState) || ((state instanceof FinishingState) && ((FinishingState) state).isCancelling())) {
            return;
        }
        // A missing cause is replaced by a JobCancellationException built from this job's cancellation message.
        if (cancellationException == null) {
            cancellationException = new JobCancellationException(cancellationMessage(), null, this);
        }
        cancelInternal(cancellationException);
    }

    @Override
    public final boolean isCancelled() {
        return super.isCancelled();
    }

    @Override
    public final void cancelInternal(CancellationException cancellationException) {
        // The delegate pipe is cancelled first, then the job's own cancellation runs with the same
        // exception. cancel only reaches here after its state check and its replacement of a null
        // cause.
        this.delegate.cancel(cancellationException);
        cancelJob(cancellationException);
    }

    @Override
    public final Object tryReceive() {
        return this.delegate.tryReceive();
    }

    @Override
    public final Object trySend(Object value) {
        return this.delegate.trySend(value);
    }

    @Override
    public final Object send(Object value, Continuation continuation) {
        return this.delegate.send(value, continuation);
    }

    @Override
    public final PipeIterator iterator() {
        return this.delegate.iterator();
    }
}
