/*
 * Holds the result of parsing one 1-RTT packet and exposes it through ParsedPacket. fieldValues
 * gathers the four fields in one order, and equals, hashCode and toString all iterate over it, so
 * they stay in step. Unlike the Initial and Handshake kinds, it may carry the next key generation,
 * and hasUpdatedKeys reports whether it does.
 */
package quic.connection;

import base.AbstractFrame;
import java.util.Arrays;

/**
 * Value type for one parsed 1-RTT packet: its header, parsed frames, packet number and optional updated keys.
 * Equality and hash cover all four fields.
 */
public final class ParsedApplicationPacket extends AbstractFrame implements ParsedPacket {

    /**
     * Corresponding header.
     */
    public final PacketHeader header;

    /**
     * The frames.
     */
    public final FrameParser[] frames;

    /**
     * The packet number.
     */
    public final long packetNumber;

    /**
     * The updated keys (if any).
     */
    public final PacketKeys updatedKeys;

    /**
     * Create a parsed frame group.
     *
     * @param header    a parsed header
     * @param packetNumber the packet number
     * @param updatedKeys  any updated keys
     * @param frames    the parsed frames
     */
    public ParsedApplicationPacket(PacketHeader header, FrameParser[] frames, long packetNumber, PacketKeys updatedKeys) {
        // The frames array and the keys are stored as given, not copied, so a caller that changes
        // the array afterwards changes this packet too.
        this.header = header;
        this.frames = frames;
        this.packetNumber = packetNumber;
        this.updatedKeys = updatedKeys;
    }

    /**
     * The order here drives equals, hashCode and toString. toString pairs it by index with the
     * name list, so both lists must change together.
     */
    @SuppressWarnings("PMD")
    private Object[] fieldValues() {
        return new Object[]{
                header,
                frames,
                packetNumber,
                updatedKeys
        };
    }

    @Override
    public PacketKeys getUpdatedKeys() {
        return updatedKeys;
    }

    @Override
    public boolean hasUpdatedKeys() {
        // A null updatedKeys is the only marker for "no updated keys".
        return this.updatedKeys != null;
    }

    @Override
    public long getPacketNumber() {
        return packetNumber;
    }

    @Override
    public FrameParser[] getFrames() {
        return frames;
    }

    @Override
    public boolean equals(Object o) {
        // The class must match exactly, so a Handshake or Initial packet holding the same fields
        // is never equal to this one.
        if (o == null || ParsedApplicationPacket.class != o.getClass()) {
            return false;
        }
        // Arrays.equals calls equals on each element, and arrays do not override it. So frames is
        // compared by reference, and groups with equal but separate frame arrays are unequal.
        return Arrays.equals(fieldValues(), ((ParsedApplicationPacket) o).fieldValues());
    }

    @Override
    public int hashCode() {
        // Adding the class hash sets this type apart from other types with equal field values; it
        // is an identity hash, so the result changes from one run to the next.
        return Arrays.hashCode(fieldValues()) * 31 + ParsedApplicationPacket.class.hashCode();
    }

    @Override
    public String toString() {
        Object[] fieldValues = fieldValues();
        // Names are split on ';' and matched by index to fieldValues(). A new field needs a name
        // here or it is left out of the output.
        String[] fieldNames = "e;f;g;h".length() == 0 ? new String[]{} : "e;f;g;h".split(";");
        StringBuilder s = new StringBuilder();
        androidx.activity.h_2.t(ParsedApplicationPacket.class, s, "[");
        for (int i = 0; i < fieldNames.length; i++) {
            s.append(fieldNames[i]).append("=").append(fieldValues[i]);
            // The separator goes only between pairs, so four pairs get three separators.
            if (i != fieldNames.length - 1) {
                s.append(", ");
            }
        }
        return s.append("]").toString();
    }

    @Override
    public PacketHeader getHeader() {
        return this.header;
    }
}
