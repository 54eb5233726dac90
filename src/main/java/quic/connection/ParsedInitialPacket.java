/*
 * Holds a parsed Initial packet for the ParsedPacket interface, plus the token that only Initial
 * packets have. hasUpdatedKeys is always false and getUpdatedKeys always throws, so callers must
 * test hasUpdatedKeys first.
 */
package quic.connection;

import base.AbstractFrame;

/** A parsed Initial packet: header, frames, packet number and token. It never carries new keys. */
public final class ParsedInitialPacket extends AbstractFrame implements ParsedPacket {
    public final PacketHeader header;
    public final FrameParser[] frames;
    public final long packetNumber;
    /**
     * Not reachable through ParsedPacket; callers need this concrete type to read it. Stored as
     * given.
     */
    public final byte[] token;

    public ParsedInitialPacket(PacketHeader header, FrameParser[] frames, long packetNumber, byte[] token) {
        this.header = header;
        this.frames = frames;
        this.packetNumber = packetNumber;
        this.token = token;
    }

    @Override
    public PacketKeys getUpdatedKeys() {
        throw new IllegalStateException("Initial packets have no updated keys");
    }

    @Override
    public boolean hasUpdatedKeys() {
        return false;
    }

    /** The packet number. */
    @Override
    public long getPacketNumber() {
        return packetNumber;
    }

    @Override
    public FrameParser[] getFrames() {
        return frames;
    }

    @Override
    public PacketHeader getHeader() {
        return header;
    }
}
