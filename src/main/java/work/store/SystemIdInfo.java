package work.store;

import util.Checks;

/**
 * The system id assigned to a generation of a work item.
 */
public final class SystemIdInfo {

    /**
     * The work identifier.
     */
    public final String workSpecId;

    /**
     * The generation associated with the work.
     */
    public final int generation;

    /**
     * The id the system uses for this work.
     */
    public final int systemId;


    /**
     * The argument order differs from the field order, and swapping the two ints still compiles.
     */
    public SystemIdInfo(int generation, int systemId, String workSpecId) {
        Checks.notNull(workSpecId, "workSpecId");
        this.workSpecId = workSpecId;
        this.generation = generation;
        this.systemId = systemId;
    }


    /**
     * Instances are equal only when the id, generation and system id all match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SystemIdInfo)) return false;

        final SystemIdInfo other = (SystemIdInfo) o;
        if (!Checks.equal(workSpecId, other.workSpecId)) return false;
        if (generation != other.generation) return false;
        if (systemId != other.systemId) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The constructor rejects a null workSpecId, so this cannot throw on it.
        int result = workSpecId.hashCode();
        result = 31 * result + Integer.hashCode(generation);
        result = 31 * result + Integer.hashCode(systemId);
        return result;
    }

    @Override
    public String toString() {
        return "SystemIdInfo(" +
                "workSpecId=" + workSpecId + ", " +
                "generation=" + generation + ", " +
                "systemId=" + systemId + ')';
    }
}
