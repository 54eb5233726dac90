/*
 * Reassembles received CRYPTO data in offset order before the TLS engine sees it, and turns
 * outgoing TLS messages into CRYPTO frames on demand. enqueue stores a message's bytes and puts a
 * request in the level's send queue. frameFor fills one frame from those bytes and adds another
 * request while bytes remain. Receiving and frame building are each serialized on this object.
 */
package quic.connection;

import java.nio.ByteBuffer;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;

/**
 * The CRYPTO stream of one encryption level: received frames go to the TLS engine in offset
 * order; TLS messages to send are cut into CRYPTO frames as the sender asks for them.
 */
public final class CryptoState {
    public final ConnectionBase connection;
    public final PacketSpace level;
    /** Bytes of TLS messages not yet put in a frame. */
    public final ConcurrentLinkedDeque<ByteBuffer> queuedFrames = new ConcurrentLinkedDeque<>();
    /** Received frames beyond the next expected offset. */
    public final TreeSet<CryptoFrame> receivedData = new TreeSet<>();
    private long receivedOffset;
    private long sendOffset;

    public CryptoState(ConnectionBase connection, PacketSpace level) {
        this.connection = connection;
        this.level = level;
    }

    public synchronized void process(CryptoFrame frame) throws Exception {
        // Data that is wholly old is dropped: with receivedOffset 100, a frame at 40 of length 60
        // ends at 100, so the method returns.
        if (frame.offset + frame.length <= receivedOffset) {
            return;
        }
        receivedData.add(frame);
        // Drains every stored frame that now reaches the delivered prefix, so a frame that fills a
        // gap also releases the frames after it.
        while (!receivedData.isEmpty() && receivedData.first().offset <= receivedOffset) {
            CryptoFrame next = receivedData.pollFirst();
            // Overlap with delivered data is skipped: with receivedOffset 100, a frame at 80 of
            // length 50 gives skip 20 and passes 30 bytes, moving receivedOffset to 130; a frame
            // whose skip reaches its length is dropped.
            int skip = (int) (receivedOffset - next.offset);
            if (skip < next.length) {
                receivedOffset = next.offset + next.length;
                connection.tls.received(ByteBuffer.wrap(next.data, skip, next.length - skip), level);
            }
        }
    }

    public void enqueue(tls.HandshakeMessage message) {
        // The message bytes are wrapped, not copied, and queued for framing.
        queuedFrames.add(ByteBuffer.wrap(message.getBytes()));
        schedule();
    }

    private void schedule() {
        connection.frameQueues[level.ordinal()].enqueue(10, (Consumer) this::resend, Callbacks.NONE, new IndexedFunction(this, 0));
    }

    /** A lost CRYPTO frame goes out again as it was. */
    private void resend(Object frame) {
        // A lost frame is queued again with the same bytes and offset, and this method stays its
        // loss callback.
        connection.frameQueues[level.ordinal()].enqueueWithSize((EncodedFrame) frame, (Consumer) this::resend, Callbacks.NONE);
    }

    /** A CRYPTO frame of at most maxSize bytes from the queued messages, null when none is queued. */
    public static Object frameFor(CryptoState owner, Integer maxSize) {
        synchronized (owner) {
            // Room for data after the type byte, the offset varint and a two-byte length: maxSize
            // 100 at sendOffset 0 gives 100 - 1 - 1 - 2 = 96.
            int room = maxSize - 1 - VarInt.encodedLength(owner.sendOffset) - 2;
            ByteBuffer out = ByteBuffer.allocate(Math.max(room, 0));
            while (out.hasRemaining() && !owner.queuedFrames.isEmpty()) {
                ByteBuffer head = owner.queuedFrames.peek();
                int n = Math.min(out.remaining(), head.remaining());
                // A message larger than the room is split: its position advances, and the rest
                // goes into the next frame.
                out.put(head.array(), head.arrayOffset() + head.position(), n);
                head.position(head.position() + n);
                if (!head.hasRemaining()) {
                    owner.queuedFrames.poll();
                }
            }
            if (out.position() == 0) {
                return null;
            }
            ByteBuffer frame = ByteBuffer.allocate(1 + VarInt.encodedLength(owner.sendOffset) + 2 + out.position());
            frame.put((byte) 0x06);
            VarInt.writeVarInt(owner.sendOffset, frame);
            // A two-byte varint length (prefix 0x40), which holds lengths up to 16383.
            frame.put((byte) (0x40 | out.position() >> 8)).put((byte) out.position());
            frame.put(out.array(), 0, out.position());
            owner.sendOffset += out.position();
            // More queued bytes need another request, since each request yields one frame.
            if (!owner.queuedFrames.isEmpty()) {
                owner.schedule();
            }
            return new EncodedFrame(FrameType.CryptoFrame, frame.array());
        }
    }
}
