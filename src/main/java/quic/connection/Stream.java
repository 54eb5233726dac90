/*
 * Receive and send state of one QUIC stream on a connection. reassemble reorders incoming
 * StreamFrames and delivers contiguous bytes, either into responseBuffer when there is no listener
 * or to the listener's body handler. As data is consumed it raises the stream and connection
 * receive limits. Outgoing bytes are queued in outgoing and handed to the connection's scheduler
 * by scheduleWrite. sendAndReceive and sendWithTimeout block on latches, while sendReset and
 * finish tear the stream down and remove it from the connection's stream map.
 */
package quic.connection;

import codec.MessageCodec;
import work.store.PreferenceDao;
import java.io.ByteArrayOutputStream;
import java.net.UnknownServiceException;
import java.net.ConnectException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import libp2p.Transport;

public final class Stream {

    public final QuicConnectionBase connection;
    public final StreamListener listener;
    public final AtomicBoolean resetSent = new AtomicBoolean(false);
    public final AtomicBoolean listenerNotified = new AtomicBoolean(false);
    /**
     * This is another name for listenerNotified. The one flag keeps onStreamClose to a single
     * call.
     */
    public final AtomicBoolean resetNotified = listenerNotified;
    public final PreferenceDao scheduler;
    public final long updateThreshold;
    public final FlowControl flowControl;
    public final ConcurrentHashMap<String, Object> attributes = new ConcurrentHashMap<>();
    public final int streamId;
    public final FrameFactory flushHandler = new FrameFactory(this);
    public final StreamFrameConsumer writeCallback = new StreamFrameConsumer(this);
    /**
     * handler and context are the same objects as writeCallback and flushHandler, which
     * scheduleWrite passes to the scheduler.
     */
    public final StreamFrameConsumer handler = writeCallback;
    public final FrameFactory context = flushHandler;
    public final StreamFrameConsumer blockedCallback = new StreamFrameConsumer(this, null);
    /**
     * Released by a FIN when no listener is set, or by finish. sendAndReceive waits on it.
     */
    public final CountDownLatch responseLatch = new CountDownLatch(1);
    public final CountDownLatch ackLatch = new CountDownLatch(1);
    /**
     * Frames held back until the gap before them fills, kept in StreamFrame's own ordering.
     */
    public final TreeSet<StreamFrame> pendingFrames = new TreeSet<>();
    public final AtomicInteger pendingBytes;
    /**
     * Highest offset the peer may reach. reassemble resets with 207 once readOffset passes it.
     */
    public final long maxOffset;
    public final ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
    public final ReentrantLock writeLock = new ReentrantLock();
    public final ConcurrentLinkedDeque<ByteBuffer> outgoing = new ConcurrentLinkedDeque<>();
    public volatile boolean remoteEndStream = false;
    public volatile long errorCode = 0;
    public volatile boolean endReceived = false;
    public long blockedAt = 0;
    /**
     * Next stream offset to deliver; every byte before it has already been handed on.
     */
    public long readOffset = 0;
    /**
     * The receive limit sent to the peer in MAX_STREAM_DATA, not a count of bytes sent. It starts
     * at defaultWindow and grows by each delivered byte.
     */
    public long sentBytes;
    /**
     * The sentBytes value last advertised. The next update is due once sentBytes exceeds it by
     * more than updateThreshold.
     */
    public long lastUpdateAt;
    public long receivedBytes;

    public Stream(QuicConnectionBase connection, long maxStreamOffset, int streamId, Function factory) {
        this.maxOffset = maxStreamOffset;
        this.connection = connection;
        this.scheduler = connection.schedulers[2];
        this.streamId = streamId;
        long window;
        // unidirectional stream
        if ((streamId & 2) == 2) {
            window = connection.maxWindow;
        } else if ((connection.perspective == Perspective.Client && (streamId & 3) == 0) || (connection.perspective == Perspective.Server && (streamId & 3) == 1)) {
            window = connection.defaultWindow;
        } else if ((connection.perspective == Perspective.Client && (streamId & 3) == 1) || (connection.perspective == Perspective.Server && (streamId & 3) == 0)) {
            window = connection.minWindow;
        } else {
            // Reached only when perspective is neither Client nor Server. With bit 1 clear, the
            // low two bits are 0 or 1, so one branch above always matches for those two.
            throw new IllegalStateException();
        }
        this.flowControl = new FlowControl(connection, window);
        this.pendingBytes = new AtomicInteger();
        this.sentBytes = connection.defaultWindow;
        this.lastUpdateAt = this.sentBytes;
        // The threshold is ten percent of the starting limit. With defaultWindow 1,000,000 it is
        // 100,000, so an update goes out after more than 100,000 bytes have been delivered.
        this.updateThreshold = (long) (this.sentBytes * 0.1f);
        if (factory != null) {
            this.listener = (StreamListener) factory.apply(this);
        } else {
            this.listener = null;
        }
    }

    public static void scheduleWindowUpdate(Stream stream) {
        ResetStreamEncoder callback = new ResetStreamEncoder(stream, 1);
        // The size budget is the type byte, the stream id's varint length and 8 bytes for the
        // limit. The encoder builds the frame later.
        stream.scheduler.enqueue(1 + VarInt.encodedLength(stream.streamId) + 8, new StreamCallback(stream, 3), Callbacks.NONE, callback);
        stream.connection.flush();
    }

    /** MAX_STREAM_DATA with the stream's receive limit as it is now. */
    public static EncodedFrame buildFrame(Stream stream) {
        // Recording the advertised value here restarts the threshold check in reassemble.
        stream.lastUpdateAt = stream.sentBytes;
        return EncodedFrame.windowUpdate(stream.streamId, stream.sentBytes);
    }

    public static EncodedFrame createBlockedFrame(Stream stream) {
        FlowControl flowControl = stream.flowControl;
        // stream level limit reached
        if (flowControl.limit == flowControl.offset) {
            int streamId = stream.streamId;
            long blockedAt = stream.blockedAt;
            ByteBuffer buffer = ByteBuffer.allocate(1 + VarInt.encodedLength(streamId) + VarInt.encodedLength(blockedAt));
            buffer.put((byte) 0x15);
            VarInt.writeVarInt(streamId, buffer);
            VarInt.writeVarInt(blockedAt, buffer);
            return new EncodedFrame(FrameType.StreamDataBlockedFrame, buffer.array());
        }
        // connection level limit reached
        if (flowControl.connection.peerMaxData == flowControl.connection.dataSent.get()) {
            long max = stream.flowControl.connection.peerMaxData;
            ByteBuffer buffer = ByteBuffer.allocate(1 + VarInt.encodedLength(max));
            buffer.put((byte) 0x14);
            VarInt.writeVarInt(max, buffer);
            return new EncodedFrame(FrameType.DataBlockedFrame, buffer.array());
        }
        // Null means neither the stream limit nor the connection limit has been reached.
        return null;
    }

    public static byte[] decodeBody(ByteBuffer incoming) {
        if (incoming.remaining() == 0) {
            return MessageCodec.EMPTY;
        }
        byte[] body = FrameHandler.allocateBody(incoming);
        if (body.length == 0) return MessageCodec.EMPTY;
        incoming.get(body);
        // A skipped body is dropped and decoding recurses on the rest of the buffer. The result is
        // the first body not skipped, or EMPTY once the input runs out.
        if (FrameHandler.isSkipped(body)) {
            return decodeBody(incoming);
        }
        return body;
    }

    public void reassemble(StreamFrame frame) {
        // Frames that start before readOffset are ignored. add returns false for a frame equal to
        // a queued one under StreamFrame's ordering, so a repeat delivers nothing.
        if (frame.offset >= readOffset) {
            // Try to add to the pending queue
            boolean added = pendingFrames.add(frame);
            if (added) {
                int allocation = 0;
                boolean fin = false;
                // Process in-order contiguous frames
                Iterator<StreamFrame> iterator = pendingFrames.iterator();
                while (iterator.hasNext()) {
                    StreamFrame f = iterator.next();
                    // Only process if it reaches the next expected offset
                    if (f.offset <= readOffset && (f.offset + f.length) >= readOffset) {
                        // the bytes before readOffset were consumed with an earlier frame
                        int skip = (int) (readOffset - f.offset);
                        // For example, readOffset 100 and a queued frame at offset 90 with length
                        // 30 give skip 10. That delivers 20 bytes and moves readOffset to 120.
                        allocation += f.length - skip;
                        StreamListener l = listener;
                        if (l == null) {
                            try {
                                // With no listener the bytes collect for sendAndReceive. Write
                                // errors are swallowed.
                                responseBuffer.write(f.data, skip, f.length - skip);
                            } catch (Throwable ignore) {
                            }
                        } else {
                            @SuppressWarnings("resource") FrameHandler handler = l.getBody();
                            try {
                                // A decode failure resets the stream with 200 for
                                // UnknownServiceException or 204 otherwise, then reports the
                                // error. Either way the offset still moves past the frame.
                                FrameHandler.decodeInto(handler, this, ByteBuffer.wrap(Objects.requireNonNull(f.data), skip, f.length - skip));
                            } catch (UnknownServiceException e) {
                                sendReset(200);
                                this.listener.onError(e);
                            } catch (Throwable e) {
                                sendReset(204);
                                this.listener.onError(e);
                            }
                        }
                        // Advance read offset
                        readOffset = f.offset + f.length;
                        if (f.fin) fin = true;
                        iterator.remove(); // consume
                    } else if (f.offset + f.length < readOffset) {
                        // wholly inside data already consumed
                        iterator.remove();
                    } else if (f.offset > readOffset) {
                        // Gap
                        break;
                    }
                }
                if (allocation > 0) {
                    sentBytes += allocation;
                    QuicConnectionBase c = connection;
                    // Connection-wide credit grows by the same delivered bytes. MAX_DATA goes out
                    // only after it moves more than timeoutGranularity past timeoutCurrent, the
                    // last value sent.
                    c.timeoutBase += allocation;
                    if ((c.timeoutBase - c.timeoutCurrent) > c.timeoutGranularity) {
                        long maxData = c.timeoutBase;
                        ByteBuffer buffer = ByteBuffer.allocate(1 + VarInt.encodedLength(maxData));
                        buffer.put((byte) 0x10);
                        VarInt.writeVarInt(maxData, buffer);
                        c.send(PacketSpace.App, new EncodedFrame(FrameType.MaxDataFrame, buffer.array()), Callbacks.NONE);
                        c.flush();
                        c.timeoutCurrent = c.timeoutBase;
                    }
                    if ((sentBytes - lastUpdateAt) > updateThreshold) {
                        EncodedFrame update = EncodedFrame.windowUpdate(this.streamId, sentBytes);
                        scheduler.enqueueWithSize(update, new StreamCallback(this, 5), Callbacks.NONE);
                        connection.flush();
                        lastUpdateAt = sentBytes;
                    }
                }
                // Check errors
                if (readOffset > maxOffset) {
                    sendReset(207);
                    return;
                }
                // End of input is recorded only once nothing is queued. A later call that drains
                // the queue without a FIN sets endReceived back to false.
                if (pendingFrames.isEmpty()) {
                    endReceived = fin;
                    if (endReceived) {
                        StreamListener l = listener;
                        if (l == null) {
                            responseLatch.countDown();
                        } else {
                            l.onStreamOpen(this);
                        }
                    }
                }
            }
        }
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    /**
     * Marks local data complete and queues it, then waits up to 5 seconds for the response. A
     * timeout or interrupt resets the stream with 208; a stream reset or closed before the
     * response's end fails with ConnectException.
     */
    public byte[] sendAndReceive(byte[] data) throws InterruptedException, TimeoutException, ConnectException {
        // Marks the local side as ending with this data before the data is queued.
        this.remoteEndStream = true;
        this.outgoing.add(ByteBuffer.wrap(data));
        this.pendingBytes.getAndAdd(data.length);
        scheduleWrite();
        try {
            if (!responseLatch.await(5, TimeUnit.SECONDS)) {
                sendReset(208);
                throw new TimeoutException("Response timed out after 5 s");
            }
        } catch (InterruptedException e) {
            sendReset(208);
            throw new InterruptedException("Response was interrupted");
        }
        finish();
        // finish also releases the latch, and every reset runs finish. So a false value here means
        // the latch opened without a FIN.
        if (!endReceived) {
            throw new ConnectException("stream reset before its response ended");
        }
        Objects.requireNonNull(responseBuffer, "No response defined");
        try {
            // The lite transport returns the raw bytes; other transports strip framing through
            // decodeBody.
            if (connection.getTransport() == Transport.lite) {
                return responseBuffer.toByteArray();
            }
            return decodeBody(ByteBuffer.wrap(responseBuffer.toByteArray()));
        } finally {
            try {
                responseBuffer.close();
            } catch (Throwable ignore) {
            }
        }
    }

    public void sendReset(long errorCode) {
        // Only the first call queues RESET_STREAM. errorCode is stored before the enqueue so the
        // encoder sees it.
        if (this.resetSent.getAndSet(true) == false) {
            this.errorCode = errorCode;
            scheduler.enqueue(1 + (VarInt.encodedLength(streamId)) + (VarInt.encodedLength(this.errorCode)) + 8,
                    new StreamCallback(this, 4), Callbacks.NONE,
                    new ResetStreamEncoder(this, 2));
            connection.flush();
        }
        StreamListener l = listener;
        if (l != null) {
            // The listener hears of the reset at most once, even when sendReset is entered again
            // from inside onStreamClose.
            if (listenerNotified.getAndSet(true) == false) {
                l.onStreamClose(this);
            }
        }
        // finish runs on every call, repeats included.
        finish();
    }

    public void resetWithCode(int code) {
        sendReset(androidx.activity.h_2.e(code));
    }

    public void sendWithTimeout(int timeout, byte[] data) {
        this.remoteEndStream = true;
        this.outgoing.add(ByteBuffer.wrap(data));
        this.pendingBytes.getAndAdd(data.length);
        scheduleWrite();
        try {
            // This waits on ackLatch, not on the response latch. On timeout it resets with 208,
            // and on interrupt only the reset's own finish runs.
            if (!ackLatch.await(timeout, TimeUnit.SECONDS)) {
                sendReset(208);
            }
            finish();
        } catch (InterruptedException e) {
            sendReset(208);
        }
    }

    public void scheduleWrite() {
        writeLock.lock();
        try {
            // Fixed budget of 20 bytes. The lock serializes enqueue and flush among threads
            // writing to this stream.
            scheduler.enqueue(1 + 4 + 1 + 4 + 1 + 5 + 4, writeCallback, blockedCallback, flushHandler);
            connection.flush();
        } finally {
            writeLock.unlock();
        }
    }

    public void finish() {
        // After this, a later sendReset queues no RESET_STREAM, but it still notifies the listener
        // and runs finish.
        resetSent.compareAndSet(false, true);
        outgoing.clear();
        this.flowControl.offset = -1;
        this.flowControl.limit = -1;
        attributes.clear();
        try {
            responseBuffer.close();
        } catch (Throwable ignore) {
        }
        // Releases any waiter in sendAndReceive even when no response arrived.
        responseLatch.countDown();
        this.connection.streams.remove(streamId);
    }

    public void receiveData(boolean lastFrame, byte[] buffer) {
        // Queues bytes the same way as sendAndReceive but does not wait. lastFrame decides whether
        // this data ends the local side.
        this.remoteEndStream = lastFrame;
        this.outgoing.add(ByteBuffer.wrap(buffer));
        this.pendingBytes.getAndAdd(buffer.length);
        scheduleWrite();
    }

    @Override
    public String toString() {
        return "Stream " + streamId;
    }

}
