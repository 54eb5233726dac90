package relaydao;

import android.database.Cursor;

import database.DatabaseSession;
import database.SqlStatement;

import java.util.ArrayList;
import java.util.List;

import store.SharedStatement;

import threads.odin.data.relays.Relays;

import work.store.DbUtils;

/** The Relay table: encoded peer addresses (peeraddr). */
public final class RelayDao {
    public final DatabaseSession database;
    public final SharedStatement insertStatement;
    public final SharedStatement deleteStatement;

    public RelayDao(Relays database) {
        this.database = database;
        insertStatement = new SharedStatement(this, database, 10);
        deleteStatement = new SharedStatement(this, database, 11);
    }

    public void insert(byte[] peeraddr) {
        insertStatement.execute((Object) peeraddr);
    }

    public void delete(byte[] peeraddr) {
        deleteStatement.execute((Object) peeraddr);
    }

    public List<byte[]> list() {
        SqlStatement query = SqlStatement.acquire("SELECT peeraddr FROM Relay", 0);
        database.b();
        Cursor cursor = DbUtils.query(database, query);
        try {
            List<byte[]> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getBlob(0));
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
