// Stands in for kotlinx.coroutines' JobSupport.Finishing: a job cancelled while its body still runs.
package jobs;

import java.util.concurrent.CancellationException;

public final class FinishingState {
    public final CancellationException rootCause;

    public FinishingState(CancellationException rootCause) {
        this.rootCause = rootCause;
    }

    /** Whether the job is being cancelled. */
    public boolean isCancelling() {
        return rootCause != null;
    }
}
