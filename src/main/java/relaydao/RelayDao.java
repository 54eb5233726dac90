/*
 * Adds and removes encoded peer addresses in the Relay table. Each call goes through one of two
 * SharedStatement instances built once per dao: kind 10 is SharedStatement's INSERT OR REPLACE
 * into Relay, and kind 11 falls to its default, a DELETE from Relay by peeraddr.
 */
package relaydao;

import database.DatabaseSession;

import store.SharedStatement;

import threads.odin.data.relays.Relays;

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
        // The bytes bind to the statement's single placeholder, peeraddr.
        insertStatement.execute(peeraddr);
    }

    public void delete(byte[] peeraddr) {
        deleteStatement.execute(peeraddr);
    }
}
