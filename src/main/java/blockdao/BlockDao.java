package blockdao;

import android.database.Cursor;

import database.DatabaseSession;
import database.SqlStatement;

import store.SharedStatement;

import threads.odin.data.blocks.Blocks;

import work.store.DbUtils;

/** The Block table: block bytes by their key. */
public final class BlockDao {
    public final DatabaseSession database;
    public final SharedStatement putStatement;
    public final SharedStatement deleteStatement;

    public BlockDao(Blocks database) {
        this.database = database;
        putStatement = new SharedStatement(this, database, 6);
        deleteStatement = new SharedStatement(this, database, 7);
    }

    public void put(byte[] cid, byte[] data) {
        putStatement.execute(cid, data);
    }

    /** The block's bytes, or null. */
    public byte[] get(byte[] cid) {
        SqlStatement query = SqlStatement.acquire("SELECT data FROM Block WHERE cid = ?", 1);
        query.bindBlob(1, cid);
        database.b();
        Cursor cursor = DbUtils.query(database, query);
        try {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public boolean has(byte[] cid) {
        SqlStatement query = SqlStatement.acquire("SELECT COUNT(*) > 0 FROM Block WHERE cid = ?", 1);
        query.bindBlob(1, cid);
        database.b();
        Cursor cursor = DbUtils.query(database, query);
        try {
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public void delete(byte[] cid) {
        deleteStatement.execute(cid);
    }
}
