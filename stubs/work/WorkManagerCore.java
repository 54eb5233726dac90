// Stands in for WorkManager (WorkManagerImpl): runs enqueued works one at a time on the first commit's
// SerialExecutor and stops a work by its id through DispatchRunnable kind 9; as WorkLauncher it stops a token's work.
package work;

import android.content.Context;

import androidx.work.Worker;

import app.dispatch.DispatchRunnable;
import app.dispatch.SerialExecutor;

import runtime.StartStopToken;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class WorkManagerCore implements WorkLauncher {
    private static WorkManagerCore instance;
    public final Map<String, Worker> works = new ConcurrentHashMap<>();
    private final SerialExecutor executor = new SerialExecutor(Executors.newCachedThreadPool(), 0);

    /**
     * The context is ignored here, unlike WorkManager, which uses it to initialize its instance.
     */
    public static synchronized WorkManagerCore getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManagerCore();
        }
        return instance;
    }

    /** Queues the work; a work stopped before its turn does not run. */
    public UUID enqueue(Worker worker) {
        String id = worker.id.toString();
        works.put(id, worker);
        // Works run one at a time here; WorkManager runs them in parallel.
        executor.execute(() -> {
            try {
                if (!worker.isStopped()) {
                    worker.doWork();
                }
            } finally {
                works.remove(id);
            }
        });
        return worker.id;
    }

    public void cancelWorkById(UUID id) {
        new DispatchRunnable(this, 9, id).run();
    }

    /** Sets the stop flag of the work with the id, if it is queued or running. */
    public void stop(String id) {
        Worker worker = works.get(id);
        if (worker != null) {
            worker.stop();
        }
    }

    @Override
    public void stopWork(StartStopToken token, int reason) {
        stop(token.id.workSpecId);
    }
}
