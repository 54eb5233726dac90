package coroutines;

import handlers.Handler;

import java.util.concurrent.CancellationException;

import jobs.Datagram;
import jobs.FailedState;
import jobs.FinishingState;
import jobs.JobBase;

import coroutine.context.Continuation;
import coroutine.context.CoroutineContext;

import select.Selection;

/**
 * Job that forwards every pipe operation to delegate while keeping its own cancellation state as a
 * job.
 */
public final class CancellableContinuation extends JobBase implements CancellableContinuationApi, Pipe {
    public final Pipe delegate;

    public CancellableContinuation(CoroutineContext coroutineContext, BufferedPipe continuation) {
        super(coroutineContext, true);
        this.delegate = continuation;
    }

    @Override
    public final void handleException(Throwable th, boolean z) {
        // The failure is reported to the context only when the delegate did not take it and z is
        // false.
        if (!this.delegate.completeExceptionally(th)) {
            if (!z) {
                runtime.CallbackBase.reportException(context, th);
            }
        }
    }

    @Override
    public final void completeResume(Object obj) {
        this.delegate.completeExceptionally(null);
    }

    @Override
    public final void invokeOnCancellation(Handler handler) {
        this.delegate.invokeOnCancellation(handler);
    }

    @Override
    public final Object selectRegister(Selection selection) {
        return this.delegate.selectRegister(selection);
    }

    @Override
    public final boolean completeExceptionally(Throwable th) {
        return this.delegate.completeExceptionally(th);
    }

    @Override
    public final boolean isCompleted() {
        return this.delegate.isCompleted();
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        Object state = getState();
        // Cancelling is a no-op once the job has failed or is already being cancelled.
        if ((state instanceof FailedState) || ((state instanceof FinishingState) && ((FinishingState) state).isCancelling())) {
            return;
        }
        // A missing cause is replaced by a Datagram built from this job's cancellation message.
        if (cancellationException == null) {
            cancellationException = new Datagram(cancellationMessage(), null, this);
        }
        cancelInternal(cancellationException);
    }

    @Override
    public final boolean isCancelled() {
        return super.isCancelled();
    }

    @Override
    public final void cancelInternal(CancellationException cancellationException) {
        // The delegate is cancelled before the job itself.
        this.delegate.cancel(cancellationException);
        cancelJob(cancellationException);
    }

    @Override
    public final Object getValue() {
        return this.delegate.getValue();
    }

    @Override
    public final Object resumeWithValue(Object resumeValue) {
        return this.delegate.resumeWithValue(resumeValue);
    }

    @Override
    public final Object tryResumeWith(Object value, Continuation continuation) {
        return this.delegate.tryResumeWith(value, continuation);
    }

    @Override
    public final PipeIterator iterator() {
        return this.delegate.iterator();
    }
}
