package coroutines;

import jobs.JobHandle;

/**
 * Joins the job handle with the continuation operations into one type.
 */
public interface CancellableContinuationApi extends JobHandle, ContinuationOps {
}
