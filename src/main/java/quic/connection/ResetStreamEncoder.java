package quic.connection;

import java.nio.ByteBuffer;
import java.util.function.Function;

/**
 * Mode 0 builds STREAM_DATA_BLOCKED (or DATA_BLOCKED), mode 1 MAX_STREAM_DATA. Any other mode encodes a type-4 frame: stream id,
 * error code, and blockedAt as the final size.
 */
public final class ResetStreamEncoder implements Function {
    public final int mode;
    public final Stream context;

    public ResetStreamEncoder(Stream context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final Object apply(Object iterationNumber) {
        switch (mode) {
            case 0:
                return Stream.createBlockedFrame(context);
            case 1:
                return Stream.buildFrame(context);
        }

        Stream ctx = this.context;

        int streamId = ctx.streamId;
        long error = ctx.errorCode;
        long finalSize = ctx.blockedAt;


        // The capacity is exact (one type byte plus three varint sizes), so the whole array is
        // frame data.
        int capacity = 1 + VarInt.encodedLength(streamId) + VarInt.encodedLength(error) + VarInt.encodedLength(finalSize);
        ByteBuffer r = ByteBuffer.allocate(capacity);
        r.put((byte) 4);
        VarInt.writeVarInt(streamId, r);
        VarInt.writeVarInt(error, r);
        VarInt.writeVarInt(finalSize, r);
        return new EncodedFrame(FrameType.ResetStreamFrame, r.array());
    }
}
