/*
 * Identifies one generation of a work item by its work id and generation number. Two ids are equal
 * only when both fields match, so one work id with generations 0 and 1 gives two distinct map
 * keys.
 */
package work.store;

import util.Checks;

/**
 * The id of one generation of a work item.
 */
public final class WorkGenerationalId {

    /**
     * The work identifier.
     */
    public final String workSpecId;

    /**
     * The generation associated with the work.
     */
    public final int generation;


    /**
     * The generation has no range check, so any int, including a negative one, is stored.
     */
    public WorkGenerationalId(String workSpecId, int generation) {
        Checks.notNull(workSpecId, "workSpecId");
        this.workSpecId = workSpecId;
        this.generation = generation;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WorkGenerationalId)) return false;

        final WorkGenerationalId other = (WorkGenerationalId) o;
        if (!Checks.equal(workSpecId, other.workSpecId)) return false;
        if (generation != other.generation) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is 31 times the workSpecId hash plus the generation. For example, a work id
        // hashing to 2 with generation 3 gives 65.
        int result = workSpecId.hashCode();
        result = 31 * result + Integer.hashCode(generation);
        return result;
    }

    @Override
    public String toString() {
        return "WorkGenerationalId(" +
                "workSpecId=" + workSpecId + ", " +
                "generation=" + generation + ')';
    }
}
