/*
 * Reassembles length-prefixed messages from stream data that arrives in arbitrary pieces.
 * decodeInto appends each piece to the handler's pending bytes, hands every whole message to
 * onMessage in order, and keeps the unparsed tail for the next call. needed lets a call return
 * early until enough bytes have arrived. pending and needed are only touched under the lock on
 * pending, which close also takes.
 */
package quic.connection;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Cuts a stream's bytes into messages, each prefixed with its length as an unsigned varint;
 * messages may span STREAM frames.
 */
public abstract class FrameHandler {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /** The pending size the next whole message needs, once its prefix was read. */
    private long needed;

    public abstract void onMessage(Stream stream, byte[] message) throws Exception;

    public void close() {
        synchronized (pending) {
            pending.reset();
            needed = 0;
        }
    }

    /** Hands every whole message of what arrived so far to the handler. */
    public static void decodeInto(FrameHandler handler, Stream stream, ByteBuffer data) throws Exception {
        ByteBuffer all;
        synchronized (handler.pending) {
            // Copies straight from the backing array without moving data's position, so data must
            // be array-backed.
            handler.pending.write(data.array(), data.arrayOffset() + data.position(), data.remaining());
            if (handler.pending.size() < handler.needed) {
                return;
            }
            handler.needed = 0;
            all = ByteBuffer.wrap(handler.pending.toByteArray());
            handler.pending.reset();
            while (all.hasRemaining()) {
                int start = all.position();
                long length = readLength(all);
                if (length < 0 || all.remaining() < length) {
                    // For a prefix 0x03 followed by two bytes, needed becomes 1 + 3 = 4, so a
                    // later call adding one byte reaches 4 and parses the 3-byte message. A
                    // cut-off prefix sets needed to 0, so any new byte triggers a retry.
                    handler.needed = length < 0 ? 0 : all.position() - start + length;
                    all.position(start);
                    break;
                }
                byte[] message = new byte[(int) length];
                all.get(message);
                // onMessage runs under the lock. If it throws, the bytes after this message are
                // not written back to pending.
                handler.onMessage(stream, message);
            }
            handler.pending.write(all.array(), all.position(), all.remaining());
        }
    }

    /** An empty array sized by the length prefix at the buffer's position. */
    public static byte[] allocateBody(ByteBuffer buffer) {
        long length = readLength(buffer);
        // A prefix of 10 with 4 bytes left gives a 4-byte array, and an incomplete prefix (-1)
        // gives an empty one. Either way the buffer's position has moved past the prefix bytes
        // that were read.
        return new byte[(int) Math.min(Math.max(length, 0), buffer.remaining())];
    }

    /** Whether a message is a multistream-select line ("/protocol\n" or "na\n") rather than data. */
    public static boolean isSkipped(byte[] message) {
        String text = new String(message, StandardCharsets.UTF_8);
        return text.endsWith("\n") && (text.startsWith("/") || text.equals("na\n"));
    }

    public static boolean shouldIgnore(byte[] message) {
        return isSkipped(message);
    }

    /** Reads an unsigned varint; -1 when the buffer ends inside it. */
    private static long readLength(ByteBuffer buffer) {
        long value = 0;
        // Takes 7 bits per byte, lowest group first, for at most 9 bytes. For example, 0xAC 0x02
        // is 44 + 2·128 = 300.
        for (int shift = 0; buffer.hasRemaining() && shift < 63; shift += 7) {
            byte b = buffer.get();
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        return -1;
    }
}
