/*
 * Reads FileInfo rows through raw SQL and updates single columns through SharedStatement objects
 * made once in the constructor. All queries go through read, which maps cursor columns by position
 * to the FileInfo constructor. read always closes the cursor and releases the statement, even when
 * mapping throws.
 */
package filedao;

import android.database.Cursor;

import database.DatabaseSession;
import database.SqlStatement;

import java.util.ArrayList;
import java.util.List;

import store.SharedStatement;

import threads.odin.data.files.Files;

import work.store.DbUtils;
import work.store.EntityAdapter;

/** The FileInfo table: Files runs the insert and the three delete steps, the rest is here. */
public final class FileDao {
    public final DatabaseSession database;
    public final EntityAdapter insertionAdapter;
    /** Hides a row (deleting = 1). */
    public final SharedStatement removedStatement;
    /** Brings a hidden row back (deleting = 0). */
    public final SharedStatement deletingStatement;
    public final SharedStatement deletedStatement;
    public final SharedStatement workStatement;
    public final SharedStatement doneStatement;

    public FileDao(Files database) {
        this.database = database;
        insertionAdapter = new EntityAdapter(this, database, 5);
        removedStatement = new SharedStatement(this, database, 0);
        deletingStatement = new SharedStatement(this, database, 1);
        deletedStatement = new SharedStatement(this, database, 2);
        workStatement = new SharedStatement(this, database, 4);
        doneStatement = new SharedStatement(this, database, 5);
    }

    /** The rows that are not being deleted, in insertion order. */
    public List<FileInfo> getFiles() {
        // Rows with deleting = 1 are left out, and ordering by idx gives them in the order their
        // ids were assigned.
        return read(SqlStatement.acquire("SELECT * FROM FileInfo WHERE deleting = 0 ORDER BY idx", 0));
    }

    /** The row, or null. */
    public FileInfo getFile(long idx) {
        // Binds idx to the single placeholder; read releases the statement afterwards.
        SqlStatement query = SqlStatement.acquire("SELECT * FROM FileInfo WHERE idx = ?", 1);
        query.bindLong(1, idx);
        List<FileInfo> rows = read(query);
        // Only the first row is used; no match gives null.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Records the id of the work that uploads the row's file. */
    public void setWork(long idx, String work) {
        // Passes the work id and then idx as the statement's values, in that order.
        workStatement.execute(work, idx);
    }

    /** Records the stored file's root block and clears its work. */
    public void setDone(long idx, byte[] cid) {
        // Passes the cid bytes and then idx as the statement's values, in that order.
        doneStatement.execute(cid, idx);
    }

    private List<FileInfo> read(SqlStatement query) {
        database.b();
        Cursor cursor = DbUtils.query(database, query);
        try {
            // Sized by the cursor's row count, so the list need not grow while filling.
            List<FileInfo> rows = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Columns are read by position: 0 idx, 1 name, 2 mimeType, 3 cid, 4 size, 5 work,
                // 6 deleting, so a change to the table's column order must be matched here. SQL
                // NULL in cid or work becomes null, and deleting is true for any nonzero int.
                rows.add(new FileInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.isNull(3) ? null : cursor.getBlob(3), cursor.getLong(4),
                        cursor.isNull(5) ? null : cursor.getString(5), cursor.getInt(6) != 0));
            }
            return rows;
        } finally {
            // Runs even when reading throws, so neither the cursor nor the acquired statement is
            // left open.
            cursor.close();
            query.release();
        }
    }
}
