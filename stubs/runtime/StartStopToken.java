// Stands in for WorkManager's StartStopToken: the token of one run of a work id.
package runtime;

import work.store.WorkGenerationalId;

public class StartStopToken {
    public final WorkGenerationalId id;

    public StartStopToken(WorkGenerationalId id) {
        this.id = id;
    }
}
