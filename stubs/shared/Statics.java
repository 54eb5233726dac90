// Stands in for WorkManager's CancelWorkRunnable statics: cancel a work by its id.
package shared;

import work.WorkManagerCore;

public final class Statics {
    public static void cancelWork(WorkManagerCore workManager, String id) {
        workManager.stop(id);
    }
}
