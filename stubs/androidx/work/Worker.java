// Stands in for WorkManager's Worker with its request: the work's id, its input, the stop flag and the work.
package androidx.work;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public abstract class Worker {
    public final UUID id = UUID.randomUUID();
    public final Context context;
    public final Bundle input;
    private volatile boolean stopped;

    protected Worker(Context context, Bundle input) {
        this.context = context.getApplicationContext();
        this.input = input;
    }

    /**
     * Returns nothing here, where WorkManager's doWork returns a Result.
     */
    public abstract void doWork();

    public final boolean isStopped() {
        return stopped;
    }

    /** Asks the work to stop; it reads isStopped while it runs. */
    public final void stop() {
        stopped = true;
    }
}
