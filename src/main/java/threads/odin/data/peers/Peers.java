package threads.odin.data.peers;

import d1.c0_2;

import app.peers.OperationHolder;

/**
 * Database whose DAO accessor returns an OperationHolder, built in Peers_Impl.
 */
public abstract class Peers extends c0_2 {
    public abstract OperationHolder peerDao();
}
