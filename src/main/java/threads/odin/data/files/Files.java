/*
 * Adds FileInfo operations to the session on top of its FileDao: three id-bound state statements,
 * an insert returning the new row id, and a listing of names whose deleting flag is 0. Each method
 * gets the DAO through fileDao() and calls b() first. Writes bracket execution with c(), p() and
 * l(), and they hand the shared statement back in finally.
 */
package threads.odin.data.files;

import work.store.DbUtils;

import android.database.Cursor;

import database.DatabaseSession;
import database.SqlStatement;
import database.EntityInsertionAdapter;

import filedao.FileDao;
import filedao.FileInfo;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

import sql.SharedSQLiteStatement;

public abstract class Files extends DatabaseSession {
    public abstract FileDao fileDao();

    /**
     * Each id runs its own acquire, execute and release cycle, so an exception on one id ends the
     * loop after earlier ids were already processed; calling with no ids runs nothing.
     */
    public final void markDeleted(long... idxs) {
        for (long idx : idxs) {
            FileDao dao = fileDao();
            DatabaseSession database = dao.database;
            database.b();
            SharedSQLiteStatement statement = dao.deletedStatement;
            SupportSQLiteStatement stmt = statement.c();
            // Bind the id and run the update in a transaction
            stmt.l(1, idx);
            try {
                database.c();
                try {
                    stmt.o();
                    database.p();
                } finally {
                    database.l();
                }
            } finally {
                // Outer finally, so the shared statement goes back even when the inner block
                // throws.
                statement.q(stmt);
            }
        }
    }
    /**
     * Same per-id sequence as markDeleted, using deletingStatement.
     */
    public final void markDeleting(long idx) {
        FileDao dao = fileDao();
        DatabaseSession database = dao.database;
        database.b();
        SharedSQLiteStatement statement = dao.deletingStatement;
        SupportSQLiteStatement stmt = statement.c();
        // Bind the id and run the update in a transaction
        stmt.l(1, idx);
        try {
            database.c();
            try {
                stmt.o();
                database.p();
            } finally {
                database.l();
            }
        } finally {
            statement.q(stmt);
        }
    }
    /**
     * Same sequence with removedStatement.
     */
    public final void markRemoved(long idx) {
        FileDao dao = fileDao();
        DatabaseSession database = dao.database;
        database.b();
        SharedSQLiteStatement statement = dao.removedStatement;
        SupportSQLiteStatement stmt = statement.c();
        // Bind the id and run the update in a transaction
        stmt.l(1, idx);
        try {
            database.c();
            try {
                stmt.o();
                database.p();
            } finally {
                database.l();
            }
        } finally {
            statement.q(stmt);
        }
    }

    /**
     * c() precedes the try so the finally's l() always pairs with it; p() is reached only after
     * stmt.z() yields the id, so any failure skips it and propagates without a return value.
     */
    public final long insert(FileInfo fileInfo) {
        FileDao dao = fileDao();
        DatabaseSession db = dao.database;
        db.b();
        db.c();
        long id;
        try {
            EntityInsertionAdapter adapter = dao.insertionAdapter;
            SupportSQLiteStatement stmt = adapter.c();
            try {
                adapter.t(stmt, fileInfo);
                id = stmt.z();
            } finally {
                adapter.q(stmt);
            }
            db.p();
        } finally {
            db.l();
        }
        return id;
    }

    public final ArrayList<String> listNames() {
        FileDao dao = fileDao();
        SqlStatement query = SqlStatement.e("SELECT name FROM FileInfo WHERE deleting = 0", 0);
        DatabaseSession database = dao.database;
        database.b();
        Cursor cursor = DbUtils.W(database, query);
        ArrayList<String> list;
        try {
            // Presized to the row count; NULL names become null entries, and no matching rows
            // gives an empty list, never null.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
        } finally {
            // Cursor and query are released even if reading a row throws.
            cursor.close();
            query.h();
        }
        return list;
    }
}
