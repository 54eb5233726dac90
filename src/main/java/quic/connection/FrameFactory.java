/*
 * Produces frames on demand for a given size budget. Kinds 0 and 1 ignore the size and return a
 * MAX_STREAMS frame for unidirectional or bidirectional streams, clearing the manager's queued
 * flag. Kind 2 builds a STREAM frame from a stream's queue of outgoing buffers: it reserves stream
 * and connection credit, copies the bytes that fit, advances the stream's send offset blockedAt,
 * and schedules another write while data remains. A null return means there is nothing to send
 * now.
 */
package quic.connection;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

/**
 * Builds STREAM frames for a stream, or stream limit frames for a stream manager.
 */
public final class FrameFactory implements Function<Integer, EncodedFrame> {

    public final Object owner;

    public int kind;

    public FrameFactory(final StreamManager owner) {
        this(0, owner);
    }

    /**
     * variant is ignored; it only selects kind 1.
     */
    public FrameFactory(final StreamManager owner, int variant) {
        this(1, owner);
    }

    public FrameFactory(final Stream stream) {
        this(2, stream);
    }

    public FrameFactory(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public final EncodedFrame createFrame(final Integer integer) {
        return switch (this.kind) {
            case 0 -> {
                final StreamManager manager = (StreamManager) this.owner;
                manager.uniCreditQueued.set(false);
                yield EncodedFrame.maxStreams(manager.peerUniStreamLimit.get() / 4L, true);
            }
            case 1 -> {
                final StreamManager manager2 = (StreamManager) this.owner;
                manager2.bidiCreditQueued.set(false);
                yield EncodedFrame.maxStreams(manager2.peerBidiStreamLimit.get() / 4L, false);
            }
            default -> {
                final Stream stream = (Stream) this.owner;
                yield buildFrame(integer, stream);
            }
        };
    }

    @Override
    public final EncodedFrame apply(final Integer integer) {
        return switch (this.kind) {
            case 0 -> createFrame(integer);
            case 1 -> createFrame(integer);
            default -> createFrame(integer);
        };
    }


    private EncodedFrame buildFrame(Integer maxSize, Stream stream) {
        final int frameSize = maxSize;

        // No frame is built after a reset or when no buffers are queued.
        if (stream.resetSent.get()) {
            return null;
        }

        if (stream.outgoing.isEmpty()) {
            return null;
        }

        // Highest offset allowed by stream and connection flow control, -1 once flow control is cleared
        final FlowControl control = stream.flowControl;
        // An offset or limit of -1 marks finished flow control; s is then -1 and no frame is
        // built. Example: offset 1000, limit 5000, peerMaxData 10000 and dataSent 8000 give stream
        // credit 4000, connection credit 2000, and s = 3000.
        final long currentOffset = control.offset;
        final long currentLimit = control.limit;
        final long s;
        if (currentOffset != -1L && currentLimit != -1L) {
            final long streamCredit = currentLimit - currentOffset;
            final long connectionCredit = control.connection.peerMaxData - control.connection.dataSent.get();
            s = (streamCredit > connectionCredit ? connectionCredit : streamCredit) + currentOffset;
        } else {
            s = -1L;
        }
        if (s < 0L) {
            return null;
        }

        // Check for blocked bytes
        final int pending = stream.pendingBytes.get();
        final long offset = stream.blockedAt;
        // The stream is blocked when its credit ends at or before the send offset while bytes are
        // waiting. receivedBytes remembers the last offset announced, so each offset queues only
        // one control frame (stream id length + 1 + 8 bytes) and one flush.
        if (s <= offset && pending != 0) {
            // Announce the blocked offset only once
            if (offset != stream.receivedBytes) {
                stream.receivedBytes = offset;
                final ResetStreamEncoder onSent = new ResetStreamEncoder(stream, 0);
                stream.scheduler.enqueue(
                        VarInt.encodedLength(stream.streamId) + 1 + 8,
                        new StreamCallback(stream, 2),
                        Callbacks.DEFAULT,
                        onSent);
                stream.connection.flush();
            }
            return null;
        }

        // Estimate what we can write
        final int streamIdLength2 = VarInt.encodedLength(stream.streamId) + 1;
        final int overhead3 = VarInt.encodedLength(offset) + streamIdLength2;
        final int routingOverhead = VarInt.encodedLength(0);
        // Example: frameSize 1200, stream id 4 and blockedAt 0 give streamIdLength2 = 2, overhead3
        // = 3 and routingOverhead = 1. At most 1200 - 4 - 1 = 1195 bytes are taken, or fewer if
        // fewer are pending.
        final int availableBytes = Integer.min(
                pending,
                frameSize - (routingOverhead + overhead3 + 0) - 1);
        final long index = stream.blockedAt + availableBytes;

        // Reserve flow control credit up to the wanted offset
        final FlowControl credit = stream.flowControl;
        final long creditOffset = credit.offset;
        final long creditLimit = credit.limit;
        final long granted;
        // Credit is reserved at both levels. taken is the smaller of the requested bytes and the
        // tighter credit, and it is added to the connection's dataSent and the stream's offset.
        // Example: creditOffset 1000, index 2195 and credits 4000 and 2000 give requested 1195,
        // taken 1195 and a new offset of 2195.
        if (creditOffset != -1L && creditLimit != -1L) {
            final long streamCredit = creditLimit - creditOffset;
            final long connectionCredit = credit.connection.peerMaxData - credit.connection.dataSent.get();
            final long requested = index - creditOffset;
            final long taken = Long.min(requested, streamCredit > connectionCredit ? connectionCredit : streamCredit);
            if (requested < 0L) {
                throw new IllegalArgumentException();
            }
            credit.connection.dataSent.getAndAdd(taken);
            credit.offset = creditOffset + taken;
            granted = credit.offset;
        } else {
            granted = -1L;
        }

        // headerInfo is how many bytes beyond the send offset the reserved credit covers.
        final int headerInfo = (int) (granted - stream.blockedAt);
        if (headerInfo < 0) {
            return null;
        }

        final int anotherCount = Integer.min(headerInfo, availableBytes);

        final byte[] data = new byte[anotherCount];

        int read = 0;
        boolean consumed = false;
        // Copies whole buffers while they fit, and otherwise a prefix of the head buffer. A partly
        // read buffer stays queued with its position advanced for the next frame.
        while (read < anotherCount && !stream.outgoing.isEmpty()) {
            final ByteBuffer payload = (ByteBuffer) stream.outgoing.peek();
            if (payload != null) {
                if (payload.remaining() <= anotherCount - read) {

                    // Read full payload
                    final int end = payload.remaining() + read;
                    payload.get(data, read, payload.remaining());

                    // Remove from queue
                    Objects.requireNonNull(stream.outgoing.poll());
                    read = end;
                } else {

                    // Read partial payload
                    payload.get(data, read, anotherCount - read);
                    read = anotherCount;
                }
            }
            consumed = true;
        }

        // When nothing was copied and the stream is ending, an empty head buffer of capacity 0 is
        // dropped so the FIN test below can see an empty queue.
        if (!consumed && !stream.outgoing.isEmpty() && stream.remoteEndStream) {
            final ByteBuffer peek = (ByteBuffer) stream.outgoing.peek();
            if (peek != null) {
                if (peek.capacity() == 0) {
                    stream.outgoing.poll();
                }
            }
        }

        // It makes only sense to send data if we have read something or the fin flag must be set
        final boolean fin =
                stream.outgoing.isEmpty() && stream.remoteEndStream;

        // A frame must carry data or FIN; with neither, none is built.
        if (read == 0 && !fin) {
            return null;
        }

        // Consume the pending byte count
        {
            // pendingBytes counts bytes that are queued but not yet framed, so the bytes just
            // copied are subtracted.
            stream.pendingBytes.getAndAdd(read * -1);
        }

        return buildStreamFrame(stream, data, read, anotherCount, fin);
    }

    /**
     * Writes the frame as type byte, stream id, offset, length, then data. The type always has the
     * OFF and LEN bits set and adds FIN when needed, giving 0x0e or 0x0f. Example: stream id 4,
     * offset 0 and 5 bytes without FIN encode as 0e 04 00 05 plus the data, 9 bytes in all.
     */
    private static EncodedFrame buildStreamFrame(Stream stream, byte[] data, int read, int length, boolean fin) {
        // Truncate byte array
        if (read < length) {
            data = Arrays.copyOfRange(data, 0, read);
        }

        // Generates a data frame
        final int streamId4 = stream.streamId;

        long nextOffset = stream.blockedAt;

        final int dataLength = data.length;

        final int streamIdLength3 = VarInt.encodedLength(streamId4);
        final int nextOffsetSize = 1 + VarInt.encodedLength(nextOffset);
        final int offsetSize = streamIdLength3 + nextOffsetSize;
        final ByteBuffer frameBuffer = ByteBuffer.allocate(offsetSize + VarInt.encodedLength(dataLength) + dataLength);
        {
            frameBuffer.put((byte) ((fin ? 0x01 : 0x00) | 0x06 | 0x08));
            VarInt.writeVarInt(streamId4, frameBuffer);
            VarInt.writeVarInt(nextOffset, frameBuffer);
            VarInt.writeVarInt(data.length, frameBuffer);
            frameBuffer.put(data);
        }

        final EncodedFrame frame = new EncodedFrame(FrameType.StreamFrame, frameBuffer.array());

        // The send offset advances only after encoding, so the frame carries the offset where its
        // data starts.
        stream.blockedAt += (long) read;

        // More data is queued: schedule another write
        if (!stream.outgoing.isEmpty()) {
            stream.scheduleWrite();
        }

        // The stream is finished: clear its flow control
        if (fin) {
            // After FIN, a limit and offset of -1 make later calls for this stream return null at
            // the credit check.
            final FlowControl control = stream.flowControl;
            control.limit = -1L;
            control.offset = -1L;
        }

        return frame;
    }
}
