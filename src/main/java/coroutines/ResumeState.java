package coroutines;

/**
 * Continuation state whose stateBits sign bit marks a resume in progress.
 */
public final class ResumeState extends continuations.BaseContinuation {
    public flows.FlowCollector caller;

    public int stateBits;

    public Object result;

    protected ResumeState() {
        super(null);
    }

    @Override
    public final Object resumeWith(Object obj) {
        // The result is stored before dispatch so the resumed code can read it.
        this.result = obj;
        // the sign bit flags that the call is being resumed
        this.stateBits |= Integer.MIN_VALUE;
        return runtime.CallbackBase.dispatch(null, null, this);
    }
}
