package coroutines;

import jobs.Handle;
import jobs.StreamFrame;

import segments.Segment;

/**
 * Lets a Handle be used where a StreamFrame is expected by forwarding attach.
 */
public final class HandlerAdapter implements StreamFrame {
    public final Handle handle;

    public HandlerAdapter(Handle handle) {
        this.handle = handle;
    }

    @Override
    public final void attach(Segment segment, int index) {
        this.handle.attach(segment, index);
    }
}
