/*
 * Models a short-header QUIC packet in the application packet space and turns it into protected
 * bytes. protect builds the header from a first byte with the key-phase bit, the destination
 * connection ID and the encoded packet number. It then serializes the frames using the
 * packet-number length and hands header, payload and keys to PacketEncoder.encryptPacket. getSize
 * estimates the size from payloadLength(). equals, hashCode and toString all read the same ordered
 * field array.
 */
package quic.connection;

import java.nio.ByteBuffer;
import java.util.Arrays;

import base.AbstractFrame;

public final class ApplicationPacket extends AbstractFrame implements Packet {

    public final QuicVersion version;
    public final byte destinationConnectionId[];
    public final EncodedFrame frames[];
    public final long packetNumber;
    
    public ApplicationPacket(
          long packetNumber, 
          QuicVersion version, 
          byte destinationConnectionId[],
          EncodedFrame frames[]) {
        this.version = version;
        this.destinationConnectionId = destinationConnectionId;
        this.frames = frames;
        this.packetNumber = packetNumber;
    }

    private Object[] fields() {
        return new Object[]{version, destinationConnectionId, frames, packetNumber};
    }
    
    @Override
    public int getSize() {
        final int packetNumberLength = payloadLength();
        // A short header has no length prefix for the destination ID and no length field. The sum
        // is 1 first byte, the ID, 1 plus the payloadLength() result, and 16 for the tag; an
        // 8-byte ID with payloadLength 30 gives 1+8+1+30+16 = 56.
        return 
              1 + 
              destinationConnectionId.length + 
              1 + packetNumberLength + 
              16;
    }

    @Override
    public long getPacketNumber() {
        return this.packetNumber;
    }

    @Override
    public EncodedFrame[] getFrames() {
        return frames;
    }

    @Override
    public PacketSpace getPacketType() {
        return PacketSpace.App;
    }

    @Override
    public byte[] protect(PacketKeys secrets) {
        // Bit 0x40 is always set, and the parity of the key phase goes into bit 0x04, so phase 0
        // gives 0x40 and phase 3 gives 0x44.
        byte header = (byte)(0x40 | ((short)(secrets.phase % 2)) << 2);
        header = PacketEncoder.encodePacketNumberLength(header, this.packetNumber);        
        final byte bPacketNumber[] = PacketEncoder.encodePacketNumber(this.packetNumber);
        
        // Sized exactly for the first byte, the destination ID and the packet number, so array()
        // returns the full header with no unused bytes.
        final ByteBuffer array_buffer = ByteBuffer.allocate(1 + destinationConnectionId.length + bPacketNumber.length);
        array_buffer.put((byte)header);
        array_buffer.put(destinationConnectionId);
        array_buffer.put(bPacketNumber);
        
        // Serialization and encryption both receive bPacketNumber.length, taken from the same
        // encoding written into the header.
        final byte bPayload[] = PacketEncoder.serializePayload(frames, bPacketNumber.length);
       
        return PacketEncoder.encryptPacket(array_buffer.array(), bPacketNumber.length, bPayload,
              secrets, packetNumber);
    }

    @Override
    public boolean equals(Object o) {
        // The class must match exactly. Fields are compared one by one with their own equals, so
        // the ID and frame arrays match only when they are the same array instances.
        if (o != null && ApplicationPacket.class == o.getClass())
            return Arrays.equals(fields(), ((ApplicationPacket) o).fields());
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same field array as equals, so equal packets hash alike; the class hash
        // is mixed in.
        return Arrays.hashCode(fields()) * 31 + ApplicationPacket.class.hashCode();
    }

    @Override
    public String toString() {
        final Object values[] = fields();
        // The labels are the literal letters, paired by index with fields(): e is version, f the
        // destination ID, g the frames and h the packet number. Arrays print in their default
        // Object form.
        final String names[] = "e;f;g;h".length() == 0 ? new String[0] : "e;f;g;h".split(";");
        final StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(ApplicationPacket.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1)
                builder.append(", ");
        }
        return builder.append("]").toString();
    }
}
