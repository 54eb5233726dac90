package conndao;

import database.DatabaseSession;

import store.SharedStatement;

import threads.odin.data.conns.Conns;

/** The Conn table: encoded peer addresses (peeraddr). */
public final class ConnDao {
    public final DatabaseSession database;
    public final SharedStatement insertStatement;
    public final SharedStatement deleteStatement;

    public ConnDao(Conns database) {
        this.database = database;
        insertStatement = new SharedStatement(this, database, 8);
        deleteStatement = new SharedStatement(this, database, 9);
    }

    public void insert(byte[] peeraddr) {
        insertStatement.execute(peeraddr);
    }

    public void delete(byte[] peeraddr) {
        deleteStatement.execute(peeraddr);
    }
}
