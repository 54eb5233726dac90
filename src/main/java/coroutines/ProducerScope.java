package coroutines;

import jobs.CoroutineScope;

/**
 * Joins the job handle with the sending end of a pipe into one type.
 */
public interface ProducerScope extends CoroutineScope, SendPipe {
}
