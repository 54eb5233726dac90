// Stands in for WorkManager's DirectExecutor: runs each task on the calling thread.
package work;

import java.util.concurrent.Executor;

public enum CallerThreadExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
