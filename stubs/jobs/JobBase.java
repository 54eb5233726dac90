// Stands in for kotlinx.coroutines' AbstractCoroutine (JobSupport): a job entry of its own context (key ContextKeys.job),
// a child of the job in the context it was made in, and the continuation its body completes.
package jobs;

import androidx.lifecycle.ContextKeys;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

import continuations.BaseContinuation;
import coroutine.CoroutineStart;
import coroutine.Job;
import coroutine.context.AbstractContextElement;
import coroutine.context.Continuation;
import coroutine.context.CoroutineContext;
import function.SuspendAction;
import kotlin.Unit;
import runtime.CallbackBase;

public class JobBase extends AbstractContextElement implements Job, Continuation, CoroutineScope {
    protected final CoroutineContext context;
    private final List<JobBase> children = new CopyOnWriteArrayList<>();
    /** null while active; FinishingState once cancelled; then FailedState or the body's result. */
    private Object state;

    public JobBase(CoroutineContext parentContext, boolean initParentJob) {
        super(ContextKeys.job);
        Job parent = initParentJob ? (Job) parentContext.get(ContextKeys.job) : null;
        context = parentContext.plus(this);
        // Only a JobBase parent records the child; kotlinx.coroutines attaches a child to any
        // parent Job.
        if (parent instanceof JobBase) {
            ((JobBase) parent).children.add(this);
            if (parent.isCancelled()) {
                cancelJob(new JobCancellationException(cancellationMessage(), null, this));
            }
        }
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    public synchronized Object getState() {
        return state;
    }

    public String cancellationMessage() {
        return "Job was cancelled";
    }

    @Override
    public boolean isCancelled() {
        Object now = getState();
        return now instanceof FailedState || now instanceof FinishingState && ((FinishingState) now).isCancelling();
    }

    @Override
    public void cancel(CancellationException cause) {
        cancelInternal(cause != null ? cause : new JobCancellationException(cancellationMessage(), null, this));
    }

    public void cancelInternal(CancellationException cause) {
        cancelJob(cause);
    }

    /** Marks the active job cancelling and cancels its children. */
    public void cancelJob(CancellationException cause) {
        synchronized (this) {
            if (state != null) {
                return;
            }
            state = new FinishingState(cause);
        }
        for (JobBase child : children) {
            child.cancel(cause);
        }
    }

    /**
     * The body's end: its result completes the job (completeResume), a failure or an earlier cancel ends it failed
     * (handleException, handled when it is a cancellation).
     */
    @Override
    public void resumeWith(Object result) {
        Throwable cause;
        synchronized (this) {
            if (state != null && !(state instanceof FinishingState)) {
                throw new IllegalStateException("Job " + this + " is already complete");
            }
            cause = result instanceof FailedState ? ((FailedState) result).cause
                    : state instanceof FinishingState ? ((FinishingState) state).rootCause : null;
            // The job completes here without waiting for its children, whereas kotlinx.coroutines'
            // JobSupport stays completing until every child has finished.
            state = cause == null ? result : new FailedState(cause);
        }
        if (cause == null) {
            completeResume(result);
        } else {
            // A failure is not passed to the parent job, unlike kotlinx.coroutines, where a child
            // failing with a non-cancellation exception cancels its parent.
            handleException(cause, cause instanceof CancellationException);
        }
    }

    public void completeResume(Object value) {
    }

    /** A failure nobody handled goes to the context's exception handling. */
    public void handleException(Throwable cause, boolean handled) {
        if (!handled) {
            CallbackBase.reportException(context, cause);
        }
    }

    /**
     * Starts the body with this job as its scope and its completion: at once (UNDISPATCHED), else on the context's
     * interceptor when that is an Executor, or on the common pool; DEFAULT skips a body cancelled before it runs.
     */
    public void start(CoroutineStart start, SuspendAction body) {
        Runnable run = () -> {
            if (start == CoroutineStart.DEFAULT && isCancelled()) {
                resumeWith(Unit.INSTANCE);
                return;
            }
            Object result;
            try {
                result = body.invoke(this, this);
            } catch (Throwable failure) {
                result = new FailedState(failure);
            }
            if (result != BaseContinuation.SUSPENDED) {
                resumeWith(result);
            }
        };
        Object interceptor = context.get(ContextKeys.interceptor);
        if (start == CoroutineStart.UNDISPATCHED) {
            run.run();
        } else {
            (interceptor instanceof Executor ? (Executor) interceptor : ForkJoinPool.commonPool()).execute(run);
        }
    }
}
