// Compile-only stand-in for the set of relay peers that [relay] writes.
package node;

import java.util.HashSet;

import libp2p.Connection;

public class ReservationSet extends HashSet<Connection> {
}
