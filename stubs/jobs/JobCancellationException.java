// Stands in for kotlinx.coroutines' JobCancellationException: the cancellation of a job, naming the job.
package jobs;

import java.util.concurrent.CancellationException;

/**
 * Keeps the stack trace and identity equality; kotlinx.coroutines skips the trace outside debug
 * mode and compares message, job and cause.
 */
public final class JobCancellationException extends CancellationException {
    public final transient Object job;

    public JobCancellationException(String message, Throwable cause, Object job) {
        super(message);
        initCause(cause);
        this.job = job;
    }
}
