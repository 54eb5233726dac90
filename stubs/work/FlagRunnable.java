// Stands in for WorkManager's executeAsync cancel hook (kind 0): marks the work cancelled.
package work;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FlagRunnable implements Runnable {
    public final AtomicBoolean flag;
    public final int kind;

    public FlagRunnable(AtomicBoolean flag, int kind) {
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void run() {
        flag.set(true);
    }
}
