package work.store;

import database.DatabaseSession;

import sql.SharedSQLiteStatement;

/**
 * Delete queries for WorkProgress rows.
 */

public final class WorkProgressDeleteQuery extends SharedSQLiteStatement {
    /**
     * Constructors
     *
     * @param database The {@link DatabaseSession} required to make sqlite statements.
     */
    public WorkProgressDeleteQuery(DatabaseSession database,
                                   int queryType) {
        super(database);
        this.queryType = queryType;
    }

    /** 0 deletes by work id, any other value deletes all rows. */
    public final int queryType;


    @Override
    public String createQuery() {
        // Type 0 binds one work id. Any other value deletes every row and binds nothing.
        switch (queryType) {
            case 0: {
                return "DELETE from WorkProgress where work_spec_id=?";
            }

            default: {
                return "DELETE FROM WorkProgress";
            }
        }
    }

}
