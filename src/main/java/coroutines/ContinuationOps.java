package coroutines;

import handlers.Handler;

import coroutine.context.Continuation;

/**
 * Completion, resume and cancellation-callback operations shared by continuation types.
 */
public interface ContinuationOps {
    boolean completeExceptionally(Throwable th);

    boolean isCompleted();

    Object resumeWithValue(Object obj);

    Object tryResumeWith(Object obj, Continuation continuation);

    void invokeOnCancellation(Handler handler);
}
