// Stands in for kotlinx.coroutines' CancellableContinuation in its waiter role (invokeOnCancellation(segment, index)).
package jobs;

import segments.Segment;

public interface Handle {
    void attach(Segment segment, int index);
}
