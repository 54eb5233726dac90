/*
 * Models a long-header QUIC initial packet with both connection IDs, a token field and encoded
 * frames, and turns it into protected bytes. protect builds the fixed header part, then a token
 * field, a variable-length length field and the encoded packet number. It passes this header and
 * the serialized frames to PacketEncoder.encryptPacket. The constructor always leaves token null,
 * so getSize and protect both take their no-token paths. equals, hashCode and toString share one
 * ordered field array.
 */
package quic.connection;

import java.nio.ByteBuffer;
import java.util.Arrays;

import base.AbstractFrame;

public final class InitialPacket extends AbstractFrame implements Packet {

    public final QuicVersion version;
    public final byte destinationConnectionId[];
    public final byte sourceConnectionId[];
    public final EncodedFrame frames[];
    public final long packetNumber;
    public final byte token[];
    
    public InitialPacket(QuicVersion version, byte destinationConnectionId[], byte sourceConnectionId[], 
            EncodedFrame frames[], long packetNumber) {
        this.version = version;
        this.destinationConnectionId = destinationConnectionId;
        this.sourceConnectionId = sourceConnectionId;
        this.frames = frames;
        this.packetNumber = packetNumber;
        // No constructor argument supplies a token; protect encodes a null token as
        // Packet.EMPTY_TOKEN.
        this.token = null;
    }

    private Object[] fields() {
        return new Object[]{version, destinationConnectionId, sourceConnectionId, frames, packetNumber, token};
    }
    
    @Override
    public int getSize() {
        final int packetNumberLength = payloadLength();
        // A null token still counts one byte. A present token counts a one-byte length prefix plus
        // its bytes, so 10 bytes count 11.
        final int tokenFieldSize = this.token == null ? 1 : 1 + this.token.length;
        final int lengthFieldSize = packetNumberLength + 1 > 63 ? 2 : 1;
        // Example with 8-byte IDs, no token and payloadLength 100: 6+8+1+8+1+2+1+100+16 = 143.
        return 
              6 + 
              destinationConnectionId.length + 
              1 + sourceConnectionId.length +
              tokenFieldSize + 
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
        return PacketSpace.Initial;
    }

    @Override
    public byte[] protect(PacketKeys secrets) {
        // Type code 0 in bits 0x30, or 1 when isV2, over the long-header bits 0xC0, giving 0xC0 or
        // 0xD0 before the packet-number length goes in.
        byte type = (byte)(0xC0 | ((version.isV2() ?  
              1 : 0) << 4));
        type = PacketEncoder.encodePacketNumberLength(type, this.packetNumber);        
        final byte bPacketNumber[] = PacketEncoder.encodePacketNumber(this.packetNumber);
        PacketEncoder.encodePacketNumberLength(type, this.packetNumber);
        
        final ByteBuffer duplicateBuffer = ByteBuffer.allocate(1 + 2 + 
              version.getBytes().length + destinationConnectionId.length + sourceConnectionId.length);
        duplicateBuffer.put(type);
        duplicateBuffer.put(version.getBytes());
        duplicateBuffer.put((byte)destinationConnectionId.length);
        duplicateBuffer.put(destinationConnectionId);
        duplicateBuffer.put((byte)sourceConnectionId.length);
        duplicateBuffer.put(sourceConnectionId);
        final byte encodedBufferWithoutLengthAndPacketNumber[] = duplicateBuffer.array();
        
        final byte bToken[];
        if(token != null) {
            // Sized for the varint length prefix plus the token, so array() holds exactly the
            // encoded token field.
            final ByteBuffer tokenBuffer = ByteBuffer.allocate(token.length + 
                    VarInt.encodedLength(token.length));
            VarInt.writeVarInt(token.length, tokenBuffer);
            tokenBuffer.put(token);
            bToken = tokenBuffer.array();
        }
        else
            bToken = Packet.EMPTY_TOKEN;
        
        final byte bPayload[] = PacketEncoder.serializePayload(frames, bPacketNumber.length);
        
        // The length counts packet number, payload and the 16-byte tag: a 1150-byte payload with a
        // 4-byte number gives 1170, which takes a two-byte varint.
        final int length = bPayload.length + 16 + bPacketNumber.length;
        final int length_of_length = VarInt.encodedLength(length);
        
        final ByteBuffer array_buffer = ByteBuffer.allocate(
              encodedBufferWithoutLengthAndPacketNumber.length + bToken.length + 
              length_of_length + bPacketNumber.length);
       
        // Field order is fixed header, token field, length, packet number; in an initial packet
        // the token field comes before the length field.
        array_buffer.put(encodedBufferWithoutLengthAndPacketNumber);
        array_buffer.put(bToken);
        VarInt.writeVarInt(length, array_buffer);
        array_buffer.put(bPacketNumber);
        final byte bEncodedHeader[] = array_buffer.array();
        return PacketEncoder.encryptPacket(bEncodedHeader, bPacketNumber.length, bPayload, secrets, packetNumber);
    }

    @Override
    public boolean equals(Object o) {
        // The class must match exactly. IDs, frames and token compare as array objects, so only
        // the same instances are equal.
        if (o != null && InitialPacket.class == o.getClass())
            return Arrays.equals(fields(), ((InitialPacket) o).fields());
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields()) * 31 + InitialPacket.class.hashCode();
    }

    @Override
    public String toString() {
        final Object values[] = fields();
        // Labels e through j map by index to version, destination ID, source ID, frames, packet
        // number and token.
        final String names[] = "e;f;g;h;i;j".length() == 0 ? new String[0] : "e;f;g;h;i;j".split(";");
        final StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(InitialPacket.class, builder, "[");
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
