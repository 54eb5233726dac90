/*
 * Describes an outgoing packet to the code that builds, protects and tracks it. The default
 * methods derive size and in-flight status from getFrames().
 */
package quic.connection;

/** An outgoing packet: its frames, number and space, and its protected bytes. */
public interface Packet {
    /** The token length field of an Initial packet without a token: one zero byte. */
    byte[] EMPTY_TOKEN = {0};

    int getSize();

    long getPacketNumber();

    EncodedFrame[] getFrames();

    PacketSpace getPacketType();

    byte[] protect(PacketKeys keys);

    /** The length of all frames. */
    default int payloadLength() {
        int length = 0;
        for (EncodedFrame frame : getFrames()) {
            length += frame.payload.length;
        }
        return length;
    }

    /** Whether the packet counts in flight: it has an ack-eliciting or a PADDING frame. */
    static boolean countsInFlight(Packet packet) {
        // Any frame other than ACK or CONNECTION_CLOSE makes the packet count. A packet of only
        // ACKs, or one with no frames, does not.
        for (EncodedFrame frame : packet.getFrames()) {
            if (frame.type != FrameType.AckFrame && frame.type != FrameType.ConnectionCloseFrame) {
                return true;
            }
        }
        return false;
    }
}
