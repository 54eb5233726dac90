/*
 * Builds outgoing frames as a type tag plus the exact bytes that go into a packet, with the wire
 * frame type as the first byte. Each factory method sizes a ByteBuffer to the precise encoded
 * length, writes the type byte and the varint fields in wire order, and hands over the backing
 * array. The array is therefore exactly the frame, with no slack.
 */
package quic.connection;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/** An outgoing frame: its type and its encoded bytes, type byte included. */
public final class EncodedFrame {
    public static final SecureRandom RANDOM = new SecureRandom();
    /**
     * PING is the single 0x01 type byte. DEFAULT and EMPTY below are this same instance, so all
     * three names share one object and one array.
     */
    public static final EncodedFrame PING = new EncodedFrame(FrameType.PingFrame, new byte[]{0x01});
    /** The filler handed out when no frame is queued. */
    public static final EncodedFrame DEFAULT = PING;
    public static final EncodedFrame EMPTY = DEFAULT;

    /**
     * type and frameType hold the same reference, as do payload and data. The arrays are stored as
     * given, not copied.
     */
    public final FrameType type;
    public final FrameType frameType;
    public final byte[] payload;
    public final byte[] data;

    public EncodedFrame(FrameType type, byte[] payload) {
        this.type = type;
        this.frameType = type;
        this.payload = payload;
        this.data = payload;
    }

    /** PADDING: n zero bytes. */
    public static EncodedFrame padding(int n) {
        // Each zero byte is a PADDING frame on its own, so n zeros pad by n bytes. An n of 0 gives
        // an empty payload, and a negative n throws NegativeArraySizeException.
        return new EncodedFrame(FrameType.PaddingFrame, new byte[n]);
    }

    /** MAX_STREAMS: 0x12 for bidirectional streams, 0x13 for unidirectional ones. */
    public static EncodedFrame maxStreams(long maxStreams, boolean bidirectional) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + VarInt.encodedLength(maxStreams));
        buffer.put((byte) (bidirectional ? 0x12 : 0x13));
        VarInt.writeVarInt(maxStreams, buffer);
        return new EncodedFrame(FrameType.MaxStreamsFrame, buffer.array());
    }

    /** MAX_STREAM_DATA. */
    public static EncodedFrame windowUpdate(int streamId, long maxData) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + VarInt.encodedLength(streamId) + VarInt.encodedLength(maxData));
        buffer.put((byte) 0x11);
        VarInt.writeVarInt(streamId, buffer);
        VarInt.writeVarInt(maxData, buffer);
        return new EncodedFrame(FrameType.MaxStreamDataFrame, buffer.array());
    }

    /** CONNECTION_CLOSE (0x1c) with the exception's code and message as reason. */
    public static EncodedFrame wrap(TransportException error) {
        byte[] reason = error.getMessage() == null ? new byte[0] : error.getMessage().getBytes(StandardCharsets.UTF_8);
        // The lone +1 is for the frame type field, which is written below as the varint 0 and
        // counted here as one byte.
        ByteBuffer buffer = ByteBuffer.allocate(1 + VarInt.encodedLength(error.errorCode) + 1
                + VarInt.encodedLength(reason.length) + reason.length);
        buffer.put((byte) 0x1c);
        VarInt.writeVarInt(error.errorCode, buffer);
        VarInt.writeVarInt(0, buffer);
        VarInt.writeVarInt(reason.length, buffer);
        buffer.put(reason);
        return new EncodedFrame(FrameType.ConnectionCloseFrame, buffer.array());
    }

    public static EncodedFrame encode(TransportException error) {
        return wrap(error);
    }
}
