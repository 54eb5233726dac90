// Stands in for WorkManager's StartStopToken: the token of one run of a work id.
package runtime;

import work.store.WorkGenerationalId;

public class WorkTask {
    public final WorkGenerationalId id;

    public WorkTask(WorkGenerationalId id) {
        this.id = id;
    }
}
