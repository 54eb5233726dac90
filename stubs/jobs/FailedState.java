// Stands in for kotlinx.coroutines' CompletedExceptionally: a job's failed or cancelled end, and the result a
// Continuation is resumed with when the call failed.
package jobs;

public final class FailedState {
    public final Throwable cause;

    public FailedState(Throwable cause) {
        this.cause = cause;
    }
}
