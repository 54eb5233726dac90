package work.store;

import database.DatabaseSession;

import sql.SharedSQLiteStatement;

/**
 * Delete queries for {@link SystemIdInfo} rows.
 */

public final class SystemIdInfoDeleteQuery extends SharedSQLiteStatement {

    /** 0 deletes by work id and generation, any other value by work id only. */
    public final int queryType;

    /**
     * Constructors
     *
     * @param database The {@link DatabaseSession} required to make sqlite statements.
     */
    public SystemIdInfoDeleteQuery(DatabaseSession database, int i) {
        super(database);
        queryType = i;
    }

    @Override
    public String createQuery() {
        // Type 0 needs two bound arguments, the work id then the generation. Any other type needs
        // only the work id.
        switch (queryType) {
            case 0:
                return "DELETE FROM SystemIdInfo where work_spec_id=? AND generation=?";

            default:
                return "DELETE FROM SystemIdInfo where work_spec_id=?";
        }
    }

}
