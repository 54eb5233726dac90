package coroutines;

import jobs.JobHandle;

/**
 * Joins the job handle with the sending end of a pipe into one type.
 */
public interface ProducerScope extends JobHandle, SendPipe {
}
