package coroutines;

import jobs.Waiter;

/**
 * Wraps one waiter; toString labels it for debug output.
 */
public final class WaiterEntry {
    public final Waiter waiterHandle;

    public WaiterEntry(Waiter waiter) {
        this.waiterHandle = waiter;
    }

    public final String toString() {
        return "WaiterEB(" + this.waiterHandle + ')';
    }
}
