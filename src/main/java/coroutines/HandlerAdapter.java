package coroutines;

import jobs.Handle;
import jobs.Waiter;

import segments.Segment;

/**
 * Lets a Handle be used where a Waiter is expected by forwarding attach.
 */
public final class HandlerAdapter implements Waiter {
    public final Handle handle;

    public HandlerAdapter(Handle handle) {
        this.handle = handle;
    }

    @Override
    public final void attach(Segment segment, int index) {
        this.handle.attach(segment, index);
    }
}
