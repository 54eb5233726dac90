package quic.connection;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/** An outgoing frame: its type and its encoded bytes, type byte included. */
public final class ExtensionType {
    public static final SecureRandom RANDOM = new SecureRandom();
    public static final ExtensionType PING = new ExtensionType(FrameType.PingFrame, new byte[]{0x01});
    /** The filler handed out when no frame is queued. */
    public static final ExtensionType DEFAULT = PING;
    public static final ExtensionType EMPTY = DEFAULT;

    public final FrameType type;
    public final FrameType frameType;
    public final byte[] payload;
    public final byte[] data;

    public ExtensionType(FrameType type, byte[] payload) {
        this.type = type;
        this.frameType = type;
        this.payload = payload;
        this.data = payload;
    }

    /** PADDING: n zero bytes. */
    public static ExtensionType padding(int n) {
        return new ExtensionType(FrameType.PaddingFrame, new byte[n]);
    }

    /** MAX_STREAMS: 0x12 for bidirectional streams, 0x13 for unidirectional ones. */
    public static ExtensionType maxStreams(long maxStreams, boolean bidirectional) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + VarInt.encodedLength(maxStreams));
        buffer.put((byte) (bidirectional ? 0x12 : 0x13));
        VarInt.writeVarInt(maxStreams, buffer);
        return new ExtensionType(FrameType.MaxStreamsFrame, buffer.array());
    }

    /** MAX_STREAM_DATA. */
    public static ExtensionType windowUpdate(int streamId, long maxData) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + VarInt.encodedLength(streamId) + VarInt.encodedLength(maxData));
        buffer.put((byte) 0x11);
        VarInt.writeVarInt(streamId, buffer);
        VarInt.writeVarInt(maxData, buffer);
        return new ExtensionType(FrameType.MaxStreamDataFrame, buffer.array());
    }

    /** CONNECTION_CLOSE (0x1c) with the exception's code and message as reason. */
    public static ExtensionType wrap(TransportException error) {
        byte[] reason = error.getMessage() == null ? new byte[0] : error.getMessage().getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(1 + VarInt.encodedLength(error.errorCode) + 1
                + VarInt.encodedLength(reason.length) + reason.length);
        buffer.put((byte) 0x1c);
        VarInt.writeVarInt(error.errorCode, buffer);
        VarInt.writeVarInt(0, buffer);
        VarInt.writeVarInt(reason.length, buffer);
        buffer.put(reason);
        return new ExtensionType(FrameType.ConnectionCloseFrame, buffer.array());
    }

    public static ExtensionType encode(TransportException error) {
        return wrap(error);
    }
}
