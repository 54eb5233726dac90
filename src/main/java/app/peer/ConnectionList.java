package app.peer;

import java.util.ArrayList;

import libp2p.Connection;

/** Peer addresses in the order they were given. */
public final class ConnectionList extends ArrayList<Connection> {
}
