/*
 * Holds the per-level send state and turns a PacketBuilder into a packet of the right type.
 * prepare builds a trial packet to learn whether the builder's frames make it count in flight and
 * how large it is, then pads an Initial packet. build picks the packet class from the builder's
 * level.
 */
package quic.send;

import quic.ack.PacketNumberSpace;
import quic.connection.ApplicationPacket;
import quic.connection.Callbacks;
import quic.connection.EncodedFrame;
import quic.connection.HandshakePacket;
import quic.connection.InitialPacket;
import quic.connection.Packet;
import quic.connection.PacketBuilder;
import quic.connection.PacketSpace;
import quic.connection.QuicVersion;
import work.store.PreferenceDao;

/** The send side of one packet number space: next packet number, its ACK state and frame queue. */
public final class SendState {
    public final PacketSpace level;
    public final PacketNumberSpace ackSpace;
    public final PreferenceDao frameQueue;
    public final QuicVersion version;
    /**
     * This counter is mutable, starts at zero and is not advanced by anything in this class.
     */
    public long nextPacketNumber;

    public SendState(PacketSpace level, PacketNumberSpace ackSpace, PreferenceDao frameQueue, QuicVersion version) {
        this.level = level;
        this.ackSpace = ackSpace;
        this.frameQueue = frameQueue;
        this.version = version;
    }

    /** Pads an ack-eliciting Initial packet to at least 1200 bytes (RFC 9000 section 14.1). */
    public static void prepare(PacketBuilder builder) {
        // Non-Initial levels and packets that don't count in flight are left unpadded; the trial
        // packet uses version 1 only for measuring.
        if (builder.level != PacketSpace.Initial || !Packet.countsInFlight(build(QuicVersion.V1, builder))) {
            return;
        }
        // The packet is built again here because its size depends on the frame list. For example,
        // a 900-byte packet gets a padding frame of 301.
        int size = build(QuicVersion.V1, builder).getSize();
        if (size < 1200) {
            builder.addFrame(EncodedFrame.padding(1201 - size), Callbacks.NONE, Callbacks.NONE);
        }
    }

    public static Packet build(QuicVersion version, PacketBuilder b) {
        // The packet receives the builder's frames as an array made at this point.
        EncodedFrame[] frames = b.frames.toArray(new EncodedFrame[0]);
        return switch (b.level) {
            // The three constructors take their arguments in different orders, and the App packet
            // takes no source connection id.
            case Initial -> new InitialPacket(version, b.destinationConnectionId, b.sourceConnectionId, frames, b.packetNumber);
            case Handshake -> new HandshakePacket(b.packetNumber, version, b.destinationConnectionId, b.sourceConnectionId, frames);
            case App -> new ApplicationPacket(b.packetNumber, version, b.destinationConnectionId, frames);
        };
    }
}
