package work.store;

import database.DatabaseSession;

/**
 * The Data Access Object for WorkProgress rows.
 */
public final class WorkProgressDao {

  public final DatabaseSession db;

  /** A delete query by work id. */
  public final WorkProgressDeleteQuery deleteByIdQuery;

  /** A delete query for all rows. */
  public final WorkProgressDeleteQuery deleteAllQuery;

  /**
   * Constructor.
   *
   * @param db The {@link DatabaseSession} which is required to make sqlite statements.
   */
  public WorkProgressDao(DatabaseSession db) {
    this.db = db;
    // The insert adapter is created but not kept.
    new EntityAdapter(this, db, 4);
    // Any non-zero type gives the delete-all statement; 1 is used here.
    deleteByIdQuery = new WorkProgressDeleteQuery(db, 0);
    deleteAllQuery = new WorkProgressDeleteQuery(db, 1);
  }

}
