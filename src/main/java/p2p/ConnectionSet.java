package p2p;

import java.util.HashSet;

import libp2p.Connection;

/** A set of peer addresses. */
public final class ConnectionSet extends HashSet<Connection> {
}
