/*
 * Gives callers one view of the Initial, Handshake and 1-RTT parse results: header, frames, packet
 * number and, only from ParsedApplicationPacket, the next keys. getState takes the packet space
 * from the header. The Initial and Handshake kinds throw from getUpdatedKeys, so hasUpdatedKeys
 * must be checked first.
 */
package quic.connection;

/**
 * A parsed packet: its header, frames, packet number and, for a 1-RTT packet, the next keys.
 */
public interface ParsedPacket {

    /**
     * The next generation of keys (null if the key phase did not change).
     *
     * @return the updated keys
     */
    PacketKeys getUpdatedKeys();

    /**
     * Check if the packet carries updated keys.
     *
     * @return boolean if updated keys are contained
     */
    boolean hasUpdatedKeys();

    /**
     * The packet number.
     *
     * @return the packet number
     */
    long getPacketNumber();

    /**
     * A group of contained frames.
     *
     * @return the frames
     */
    FrameParser[] getFrames();

    /**
     * The packet space this packet is in.
     *
     * @return the packet space
     */
    default PacketSpace getState() {
        // Requires getHeader() to be non-null, otherwise this throws NullPointerException.
        return getHeader().space;
    }

    /**
     * getState reads the packet space from this header.
     */
    PacketHeader getHeader();
}
