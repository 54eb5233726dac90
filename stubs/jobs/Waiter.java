// Stands in for kotlinx.coroutines' Waiter: told the cell (segment, index) it waits in, to be cleared when it is cancelled.
package jobs;

import segments.Segment;

public interface Waiter {
    void attach(Segment segment, int index);
}
