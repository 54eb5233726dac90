// Stands in for kotlin's ContinuationImpl: the state of one compiled suspend function, resumeWith re-entering it
// (kotlin's invokeSuspend); SUSPENDED is kotlin's COROUTINE_SUSPENDED, the mark of a call that suspended.
package continuations;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class BaseContinuation {
    public static final Object SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();
    public final Object completion;

    protected BaseContinuation(Object completion) {
        this.completion = completion;
    }

    public abstract Object resumeWith(Object result);
}
