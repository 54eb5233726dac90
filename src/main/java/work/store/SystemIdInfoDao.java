package work.store;

import android.database.Cursor;

import database.DatabaseSession;
import database.SqlStatement;

import query.CursorUtils;

import util.Checks;

/**
 * A Data Access Object for {@link SystemIdInfo} rows.
 */
public final class SystemIdInfoDao {

    public final DatabaseSession db;
    /**
     * An Insert query which operates on {@link SystemIdInfo} rows.
     */
    public final EntityAdapter insertQuery;

    /**
     * A delete query by work id and generation.
     */
    public final SystemIdInfoDeleteQuery deleteByGenerationQuery;

    /**
     * A delete query by work id.
     */
    public final SystemIdInfoDeleteQuery deleteByIdQuery;

    /**
     * Constructor
     *
     * @param db The {@link DatabaseSession} which is required to make sqlite statements.
     */
    public SystemIdInfoDao(DatabaseSession db) {
    this.db = db;
    insertQuery = new EntityAdapter(this, db, 2);
        deleteByGenerationQuery = new SystemIdInfoDeleteQuery(db, 0);
        deleteByIdQuery = new SystemIdInfoDeleteQuery(db, 1);
    }

    /**
     * Finds the {@link SystemIdInfo} associated with {@code id}.
     *
     * @param id The key of the {@link WorkGenerationalId} to look for.
     * @return The {@link SystemIdInfo} if one exists.
     */
    public SystemIdInfo getSystemIdInfo(
            WorkGenerationalId id) {

        Checks.notNull(id, "id");

        final String sql = "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?";
        // Two bind arguments with 1-based indexes. bindString takes the value first, while
        // bindLong takes the index first.
        final SqlStatement acquire = SqlStatement.acquire(sql, 2);
        acquire.bindString(id.workSpecId, 1);
        acquire.bindLong(2, id.generation);
        db.ensureOpen();
        final Cursor cursor =
                DbUtils.query(db, acquire);
        try {
            // Columns are found by name, and a missing column throws rather than reading the wrong
            // index.
            final int workSpecIdIndex =
                    CursorUtils.getColumnIndexOrThrow(cursor, "work_spec_id");
            final int generationIndex = CursorUtils.getColumnIndexOrThrow(cursor, "generation");
            final int systemIdIndex = CursorUtils.getColumnIndexOrThrow(cursor, "system_id");
            final SystemIdInfo result;
            // Only the first row is read. With no row the result is null.
            if (cursor.moveToFirst()) {
                final String workSpecId = cursor.getString(workSpecIdIndex);
                final int generation = cursor.getInt(generationIndex);
                final int systemId = cursor.getInt(systemIdIndex);
                result = new SystemIdInfo(generation, systemId, workSpecId);
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            acquire.release();
        }
    }
}
