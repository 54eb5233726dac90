/*
 * Holds the fields parsed from a received packet's header before its protection is removed. start
 * and firstByte locate and keep the still-protected first byte for later unmasking. All fields are
 * final, and the arrays are stored without copying.
 */
package quic.connection;

/** The header of a received packet, read before header protection is removed. */
public final class PacketHeader {
    public final PacketSpace space;
    /** The version, also the one the keys of a key update are derived for. */
    public final QuicVersion version;
    /** The first byte, still protected. */
    public final byte firstByte;
    /** The position of the first byte in the datagram. */
    public final int start;
    public final byte[] destinationConnectionId;
    public final byte[] sourceConnectionId;
    /** The token of an Initial packet, or null. */
    public final byte[] token;

    public PacketHeader(PacketSpace space, QuicVersion version, byte firstByte, int start,
                        byte[] destinationConnectionId, byte[] sourceConnectionId, byte[] token) {
        this.space = space;
        this.version = version;
        this.firstByte = firstByte;
        this.start = start;
        this.destinationConnectionId = destinationConnectionId;
        this.sourceConnectionId = sourceConnectionId;
        this.token = token;
    }
}
