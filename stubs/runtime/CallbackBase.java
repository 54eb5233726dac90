// Stands in for recyclerview's DiffUtil.Callback (tells whether two lists differ, row by row) and, as statics,
// kotlinx.coroutines' handleCoroutineException and the suspend function emitAbort.
package runtime;

import continuations.BaseContinuation;
import coroutine.context.CoroutineContext;
import coroutines.ResumeState;
import flows.AbortFlow;
import flows.FlowCollector;
import jobs.FailedState;

public abstract class CallbackBase {
    public final int kind;

    public CallbackBase(int kind) {
        this.kind = kind;
    }

    public abstract int getOldListSize();

    public abstract int getNewListSize();

    public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

    public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);

    /** True when the sizes differ or a row is another item or has other contents. */
    public final boolean changed() {
        if (getOldListSize() != getNewListSize()) {
            return true;
        }
        for (int i = 0; i < getOldListSize(); i++) {
            if (!areItemsTheSame(i, i) || !areContentsTheSame(i, i)) {
                return true;
            }
        }
        return false;
    }

    /** A coroutine's failure that nothing handled goes to the thread's uncaught-exception handler. */
    public static void reportException(CoroutineContext context, Throwable failure) {
        // The context is not read, while kotlinx.coroutines' handleCoroutineException first gives
        // the failure to the context's CoroutineExceptionHandler if it has one.
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, failure);
    }

    /**
     * emitAbort(collector, value) over its state: emits the value to the collector, then ends the flow with an
     * AbortFlow naming it. Resumed (sign bit set), it goes on after the emission with the collector the state kept.
     */
    public static Object dispatch(Object collector, Object value, Object continuation) {
        ResumeState state = (ResumeState) continuation;
        state.stateBits &= Integer.MAX_VALUE;
        if (state.stateBits == 0) {
            state.caller = (FlowCollector) collector;
            state.stateBits = 1;
            if (state.caller.emit(value, state) == BaseContinuation.SUSPENDED) {
                return BaseContinuation.SUSPENDED;
            }
        } else if (state.result instanceof FailedState) {
            throw CallbackBase.<RuntimeException>rethrow(((FailedState) state.result).cause);
        }
        throw new AbortFlow(state.caller);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable failure) throws T {
        throw (T) failure;
    }
}
