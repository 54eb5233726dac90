package quic.connection;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import codec.MessageCodec;
import quic.error.PacketFormatException;

public interface FrameParser {
    /**
     * STREAM
     *
     * @param type the frame-type of Stream
     */
    static StreamFrame parseStreamFrame(byte type, ByteBuffer buffer) throws PacketFormatException {
        // Type bits: 0x04 means an offset follows, 0x02 a length, and 0x01 marks FIN.
        var hasOffset = (type & 0x04) == 0x04;
        var hasLength = (type & 0x02) == 0x02;
        var hasFin = (type & 0x01) == 0x01;

        var streamId = (int) VarInt.readInt(buffer);

        var offset = hasOffset ? VarInt.readLong(buffer) : 0;

        // Without an explicit length, the frame runs to the end of the buffer.
        var length = hasLength ? (int) VarInt.readInt(buffer) : (buffer.limit() - buffer.position());
        // Checked before allocating, so a negative or oversized length fails without a large
        // array.
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }

        var bytes = new byte[length];
        buffer.get(bytes);

        return new StreamFrame(streamId, hasFin, offset, bytes.length, bytes);
    }

    /**
     * NEW_CONNECTION_ID
     */
    static NewConnectionIdFrame parseNewConnectionId(ByteBuffer buffer) throws PacketFormatException {
        var seq = (int) VarInt.readInt(buffer);
        var retirePriorTo = (int) VarInt.readInt(buffer);
        // Read as a signed byte, so lengths above 127 are negative and rejected.
        byte length = buffer.get();
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        var connectionId = new byte[length];
        buffer.get(connectionId);

        // The reset token is always 16 bytes; fewer remaining throws BufferUnderflowException.
        var resetToken = new byte[16];
        buffer.get(resetToken);

        return new NewConnectionIdFrame(seq, retirePriorTo, connectionId, resetToken);
    }

    /**
     * ACK
     */
    static AckFrame parseAck(ByteBuffer buffer, TransportParameters context) throws PacketFormatException {
        // 1. Largest Acknowledged: A variable-length integer representing the largest packet number the peer is acknowledging; this is usually the largest packet number that the peer has received prior to generating the ACK frame.
        // 2. ACK Delay: A variable-length integer encoding the acknowledgment delay; it is scaled here by the ack delay scale of the context.
        // 3. ACK Range Count: A variable-length integer specifying the number of Gap and ACK Range fields in the frame.
        // 4. First ACK Range: A variable-length integer indicating the number of contiguous packets preceding the largest packet number, as determined by the Largest Acknowledged field.
        // 5. ACK Range: Contains additional ranges of packets that are alternately not acknowledged (Gap) and acknowledged (ACK Range).

        var ackDelayScale = context == null ? 8 : context.ackDelayScale;
        var largestAcknowledged = VarInt.readLong(buffer);
        // The cast applies before scaling, so this is int arithmetic, e.g. 3000 × 8 / 1000 = 24.
        var ackDelay = (int) VarInt.readLong(buffer) * ackDelayScale / 1000;
        var rangeCount = VarInt.readLong(buffer);
        // every additional range holds at least a one-byte gap and a one-byte length
        if (rangeCount < 0 || rangeCount > buffer.remaining() / 2) {
            throw new BufferUnderflowException();
        }
        var numberOfRanges = (int) rangeCount;

        // range bounds in pairs
        var ranges = new long[(numberOfRanges + 1) * 2];
        var firstRange = VarInt.readInt(buffer) + 1;
        var index = 0;

        ranges[index++] = largestAcknowledged;
        ranges[index++] = largestAcknowledged - firstRange + 1;
        // Example: largest 10 with a first-range field of 2 leaves smallest at 8.
        var smallest = largestAcknowledged - (firstRange - 1);
        for (var i = 0; i < numberOfRanges; i++) {
            var gap = VarInt.readInt(buffer) + 1;
            var ack = VarInt.readInt(buffer) + 1;
            // Continuing the example, a gap field of 0 and a length field of 1 give the range 6
            // down to 5, and smallest becomes 5.
            var end = smallest - gap - 1;
            ranges[index++] = end;
            ranges[index++] = end - ack + 1;
            smallest -= (gap + ack);
        }

        return new AckFrame(ackDelay, largestAcknowledged, ranges);
    }

    /**
     * CONNECTION_CLOSE
     */
    static ConnectionCloseFrame parseCrypto(byte type, ByteBuffer buffer) throws PacketFormatException {
        var offset = VarInt.readLong(buffer);
        // Only type 28 carries this extra varint; other types use 0.
        var sni = type == 28 ? (int) VarInt.readInt(buffer) : 0;
        var data = MessageCodec.EMPTY;
        var length = (int) VarInt.readInt(buffer);
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        // A zero length keeps the shared EMPTY array instead of allocating.
        if (length > 0) {
            data = new byte[length];
            buffer.get(data);
        }

        // Type 28 offsets 256–511 map to 0–255, e.g. 300 maps to 44; everything else gives -1.
        var extensionType = type == 28 && offset >= 256 && offset < 512 ? (int) (offset - 256) : -1;

        return new ConnectionCloseFrame(type, sni, data, offset, extensionType);
    }

    FrameType decoder();
}
