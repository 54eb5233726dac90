/*
 * Models a long-header QUIC handshake packet with both connection IDs and turns it into protected
 * bytes. protect builds the header in two buffers. The first holds the fixed part: type byte,
 * version, and each ID with a one-byte length. The second adds a variable-length length field and
 * the encoded packet number, and PacketEncoder.encryptPacket then protects this header with the
 * serialized frames. getSize estimates the wire size from payloadLength(). equals, hashCode and
 * toString share one ordered field array.
 */
package quic.connection;

import java.nio.ByteBuffer;
import java.util.Arrays;

import base.AbstractFrame;

public final class HandshakePacket extends AbstractFrame implements Packet {

    public final QuicVersion version;
    public final byte destinationConnectionId[];
    public final byte sourceConnectionId[];
    public final EncodedFrame frames[];
    public final long packetNumber;
    
    public HandshakePacket(
          long packetNumber, 
          QuicVersion version, 
          byte destinationConnectionId[],
          byte sourceConnectionId[],
          EncodedFrame frames[]) {
        this.version = version;
        this.destinationConnectionId = destinationConnectionId;
        this.sourceConnectionId = sourceConnectionId;
        this.frames = frames;
        this.packetNumber = packetNumber;
    }

    private Object[] fields() {
        return new Object[]{version, destinationConnectionId, sourceConnectionId, frames, packetNumber};
    }
    
    @Override
    public int getSize() {
        final int packetNumberLength = payloadLength();
        // A payloadLength of 62 gives 1 byte and 63 gives 2, since the test adds 1 before
        // comparing with 63.
        final int lengthFieldSize = packetNumberLength + 1 > 63 ? 2 : 1;
        // Example with 8-byte IDs and payloadLength 100: 6+8+1+8+2+1+100+16 = 142.
        return 
              6 + 
              destinationConnectionId.length + 
              1 + sourceConnectionId.length +
              lengthFieldSize + 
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
        return PacketSpace.Handshake;
    }

    @Override
    public byte[] protect(PacketKeys secrets) {
        // The long-header bits 0xC0 combine with type code 2 in bits 0x30, or 3 when isV2, giving
        // 0xE0 or 0xF0 before the packet-number length goes in.
        byte type = (byte)(0xC0 | ((version.isV2() ?  
              3 : 2) << 4));
        type = PacketEncoder.encodePacketNumberLength(type, this.packetNumber);        
        final byte bPacketNumber[] = PacketEncoder.encodePacketNumber(this.packetNumber);
        PacketEncoder.encodePacketNumberLength(type, this.packetNumber);
        
        final byte bVersion[] = version.getBytes();
        // 1 for the type byte and 2 for the two ID length bytes, plus version and both IDs, so
        // array() returns exactly the bytes written.
        final ByteBuffer duplicateBuffer = ByteBuffer.allocate(1 + 2 + 
              bVersion.length + destinationConnectionId.length + sourceConnectionId.length);
        duplicateBuffer.put(type);
        duplicateBuffer.put(bVersion);
        // Each ID length must fit in one byte; the cast keeps only the low 8 bits.
        duplicateBuffer.put((byte)destinationConnectionId.length);
        duplicateBuffer.put(destinationConnectionId);
        duplicateBuffer.put((byte)sourceConnectionId.length);
        duplicateBuffer.put(sourceConnectionId);
        final byte encodedBufferWithoutLengthAndPacketNumber[] = duplicateBuffer.array();
        
        final byte bPayload[] = PacketEncoder.serializePayload(frames, bPacketNumber.length);
        
        // The length field covers packet number, payload and the 16-byte AEAD tag added by
        // encryption: a 40-byte payload with a 2-byte packet number gives 58.
        final int length = bPayload.length + 16 + bPacketNumber.length;
        // Computed before allocation so the second buffer holds the varint exactly.
        final int length_of_length = VarInt.encodedLength(length);
        
        final ByteBuffer array_buffer = ByteBuffer.allocate(
              encodedBufferWithoutLengthAndPacketNumber.length + 
              length_of_length + bPacketNumber.length);
       
        // Order matters: the length sits between the IDs and the packet number. The packet number
        // comes last, matching the byte count handed to encryptPacket with this header.
        array_buffer.put(encodedBufferWithoutLengthAndPacketNumber);
        VarInt.writeVarInt(length, array_buffer);
        array_buffer.put(bPacketNumber);
        final byte bEncodedHeader[] = array_buffer.array();
        return PacketEncoder.encryptPacket(bEncodedHeader, bPacketNumber.length, bPayload, secrets, packetNumber);
    }

    @Override
    public boolean equals(Object o) {
        // The class must match exactly. IDs and frames are compared as array objects, not by
        // contents.
        if (o != null && HandshakePacket.class == o.getClass())
            return Arrays.equals(fields(), ((HandshakePacket) o).fields());
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields()) * 31 + HandshakePacket.class.hashCode();
    }

    @Override
    public String toString() {
        final Object values[] = fields();
        // Labels e through i map by index to version, destination ID, source ID, frames and packet
        // number.
        final String names[] = "e;f;g;h;i".length() == 0 ? new String[0] : "e;f;g;h;i".split(";");
        final StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(HandshakePacket.class, builder, "[");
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
