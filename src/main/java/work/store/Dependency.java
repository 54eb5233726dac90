package work.store;

import util.Checks;

/**
 * A work id together with the id of the work that has to finish before it can run.
 */
public final class Dependency {

    /**
     * The work id.
     */
    public final String workSpecId;

    /**
     * The prerequisite work id, which must finish before the work with
     * {@link #workSpecId} can be scheduled.
     */
    public final String prerequisiteId;


    /**
     * Only prerequisiteId is checked for null; workSpecId is stored as given.
     */
    public Dependency(String workSpecId, String prerequisiteId) {
        Checks.notNull(prerequisiteId, "prerequisiteId");
        this.workSpecId = workSpecId;
        this.prerequisiteId = prerequisiteId;
    }
}
