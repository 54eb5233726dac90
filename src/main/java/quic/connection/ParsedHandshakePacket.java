/*
 * Holds the result of parsing one Handshake packet: header, frames and packet number. fieldValues
 * collects these three in a fixed order that equals, hashCode and toString share. hasUpdatedKeys
 * is always false and getUpdatedKeys always throws, because only ParsedApplicationPacket carries
 * keys.
 */
package quic.connection;

import java.util.Arrays;

import base.AbstractFrame;

/**
 * The fields hold the header, the frames and the packet number, and this type never carries
 * updated keys.
 */
public final class ParsedHandshakePacket extends AbstractFrame implements ParsedPacket {
    public final PacketHeader header;
    public final FrameParser[] frames;
    public final long packetNumber;

    public ParsedHandshakePacket(PacketHeader header, FrameParser[] frames, long packetNumber) {
        this.header = header;
        this.frames = frames;
        this.packetNumber = packetNumber;
    }

    private Object[] fieldValues() {

        // Boxing the long lets Arrays.equals and Arrays.hashCode treat it by value, like the other
        // entries.
        Long valueOf = Long.valueOf(this.packetNumber);
        return new Object[]{this.header, this.frames, valueOf};
    }


    /**
     * Always throws; callers must check hasUpdatedKeys, which is always false here, before calling it.
     */
    @Override
    public final PacketKeys getUpdatedKeys() {
        throw new IllegalStateException("Handshake packets have no updated keys");
    }

    @Override
    public final boolean hasUpdatedKeys() {
        return false;
    }

    @Override
    public final long getPacketNumber() {
        return this.packetNumber;
    }

    @Override
    public final FrameParser[] getFrames() {
        return this.frames;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        // The class must match exactly, so an Initial or Application packet with the same fields
        // is never equal.
        if (obj != null && ParsedHandshakePacket.class == obj.getClass()) {
            // The frames array is compared by reference, not element by element.
            z = Arrays.equals(fieldValues(), ((ParsedHandshakePacket) obj).fieldValues());
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // The class hash term keeps this hash apart from other packet types with equal fields; it
        // is an identity hash, so it changes between runs.
        return (Arrays.hashCode(fieldValues()) * 31) +
                ParsedHandshakePacket.class.hashCode();
    }

    @Override
    public final PacketHeader getHeader() {
        return this.header;
    }

    @Override
    public final String toString() {
        Object[] fieldValues = fieldValues();
        // The names e, f and g label header, frames and packetNumber in that order.
        String str = "e;f;g";
        // The empty check gives no names at all, where split alone would return one empty name.
        String[] split = str.length() == 0 ? new String[0] : str.split(";");
        StringBuilder sb = new StringBuilder();

        androidx.activity.h_2.t(ParsedHandshakePacket.class, sb, "[");
        int i = 0;
        while (i < split.length) {
            sb.append(split[i]);
            sb.append("=");
            sb.append(fieldValues[i]);
            // The separator goes only between pairs, so three pairs get two separators.
            if (i != split.length - 1) {
                sb.append(", ");
            }
            i++;
        }
        return sb.append("]").toString();
    }


}
