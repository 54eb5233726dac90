package coroutines;

import jobs.StreamFrame;

/**
 * Wraps one waiting frame; toString labels it for debug output.
 */
public final class WaiterEntry {
    public final StreamFrame waiterHandle;

    public WaiterEntry(StreamFrame streamFrame) {
        this.waiterHandle = streamFrame;
    }

    public final String toString() {
        return "WaiterEB(" + this.waiterHandle + ')';
    }
}
