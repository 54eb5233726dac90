/*
 * Abstract database session whose peerDao() supplies an OperationHolder.
 */
package threads.odin.data.peers;

import database.DatabaseSession;

import app.peers.OperationHolder;

public abstract class Peers extends DatabaseSession {
    public abstract OperationHolder peerDao();
}
