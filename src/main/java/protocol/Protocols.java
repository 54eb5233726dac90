/*
 * Lists each protocol with its multistream-select string and a window size, and maps a negotiated
 * line back to its constant by exact string match.
 */
package protocol;

/**
 * The protocols a node speaks: name is the multistream-select id (the public libp2p names, and the
 * node's own ones on lite); id is the receive window of a stream opened for it.
 */
public enum Protocols {
    /**
     * Sizes here are powers of two: 1 << 16 is 65536, 1 << 20 is 1048576 and 1 << 24 is 16777216.
     */
    NEGOTIATION("/multistream/1.0.0", 1 << 16),
    IDENTIFY("/ipfs/id/1.0.0", 1 << 16),
    DHT("/ipfs/kad/1.0.0", 1 << 20),
    /** The circuit relay's hop protocol, which a relay serves. */
    STOP("/libp2p/circuit/relay/0.2.0/hop", 1 << 16),
    /** The circuit relay's stop protocol, on which a relayed peer also runs the hole punch. */
    HOLE_PUNCH("/libp2p/circuit/relay/0.2.0/stop", 1 << 24),
    BLOCK("/lite/block/1.0.0", 1 << 24),
    PULL("/lite/pull/1.0.0", 1 << 20),
    PUSH("/lite/push/1.0.0", 1 << 16);

    public final String name;
    public final long id;

    Protocols(String name, long id) {
        this.name = name;
        this.id = id;
    }

    /** The protocol of a multistream-select line ("/name\n" or "/name"), or null. */
    public static Protocols of(String line) {
        // Only one trailing newline is stripped, so "/ipfs/id/1.0.0\n" gives IDENTIFY, while any
        // other difference, such as a trailing space, gives null.
        String name = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
        for (Protocols protocol : values()) {
            if (protocol.name.equals(name)) {
                return protocol;
            }
        }
        return null;
    }
}
