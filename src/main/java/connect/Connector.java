package connect;

import java.net.ConnectException;
import java.util.concurrent.TimeoutException;

import libp2p.Connection;

/** Connects to a peer that a lookup found (the node: it dials and keeps the connection). */
public interface Connector {
    void connect(Connection peer) throws ConnectException, TimeoutException, InterruptedException;
}
