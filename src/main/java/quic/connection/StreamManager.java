/*
 * Tracks a connection's streams and the stream-count limits in both directions. A locally opened
 * bidirectional stream takes a permit from bidiStreamPermits, which starts empty and grows only
 * through onMaxStreamsBidi. A peer-opened stream is created on its first STREAM frame if its id is
 * below the matching peer limit. When a peer-opened stream finishes, sendCreditUpdate widens that
 * peer limit by one id step and queues one credit frame per direction while that direction's
 * queued flag stays set. Subclasses supply the handler and window for peer-opened streams.
 */
package quic.connection;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

public abstract class StreamManager extends ConnectionBase {
    /**
     * Keyed by stream id; holds both the streams opened by createStream and those the peer opens.
     */
    public final ConcurrentHashMap<Integer, Stream> streams = new ConcurrentHashMap<>();

    public final ReentrantLock streamLock = new ReentrantLock();

    /**
     * Set when a credit frame for that direction is enqueued, so later sendCreditUpdate calls
     * raise the limit without queueing another frame while the flag stays set.
     */
    public final AtomicBoolean bidiCreditQueued = new AtomicBoolean(false);
    public final AtomicBoolean uniCreditQueued = new AtomicBoolean(false);
    /**
     * Counts the streams opened by createStream; the id is this index shifted left by two, so
     * index 3 gives id 12 for a Client and 13 for a Server.
     */
    public final AtomicInteger nextStreamIndex = new AtomicInteger(0);
    /**
     * Last stream-count limits accepted by onMaxStreamsBidi and onMaxStreamsUni, kept so that each
     * larger value becomes only the difference in permits.
     */
    public final AtomicLong bidiStreamLimit = new AtomicLong(0);
    public final AtomicLong uniStreamLimit = new AtomicLong(0);
    // The two limits are named the other way round: peerUniStreamLimit bounds the peer's
    // bidirectional streams (256 announced) and peerBidiStreamLimit its unidirectional ones (5);
    // the credit frames of each go out for that direction.
    public final AtomicLong peerBidiStreamLimit;
    public final AtomicLong peerUniStreamLimit;

    /**
     * Both start at zero, so createStream times out until onMaxStreamsBidi releases permits.
     */
    public final Semaphore bidiStreamPermits;
    public final Semaphore uniStreamPermits;

    public final FrameFactory uniCreditCallback = new FrameFactory(this);
    public final FrameFactory bidiCreditCallback = new FrameFactory(this, 0);
    public final ControlFrameCallback uniFrameCallback = new ControlFrameCallback(this);
    public final ControlFrameCallback bidiFrameCallback = new ControlFrameCallback(this, null);

    public StreamManager(QuicVersion version, Perspective perspective, int maxStreams) {
        super(version, perspective, maxStreams);
        // For a Server the peer is Client, so this gives 4*5+2 = 22 and the next line gives
        // 4*256+3 = 1027; for a Client the values are 20 and 1025.
        peerBidiStreamLimit = new AtomicLong(initialStreamLimit(5, perspective == Perspective.Client ? Perspective.Server : Perspective.Client, false));
        peerUniStreamLimit = new AtomicLong(initialStreamLimit(256, perspective == Perspective.Client ? Perspective.Server : Perspective.Client, true));

        bidiStreamPermits = new Semaphore(0);
        uniStreamPermits = new Semaphore(0);
    }

    /**
     * @param index   the serial number, starts at 0
     * @param uniStem true for uni-stream; otherwise, bidi-stream
     * @return the limit of stream id
     */
    public static long initialStreamLimit(long index, Perspective perspective, boolean uniStem) {
        // Ids step by four per stream and the low two bits add 0 for Server bidi, 1 for Server
        // uni, 2 for Client bidi and 3 for Client uni, so index 5 for Client bidi gives 22.
        var n = 4 * index;
        if (perspective == Perspective.Server && uniStem) {
            n += 1;
        }
        if (perspective == Perspective.Client && !uniStem) {
            n += 2;
        }
        if (perspective == Perspective.Client && uniStem) {
            n += 3;
        }
        return n;
    }

    public final Stream createStream(QuicConnectionBase conn, long initialWindow, SwitchFunction listener) throws InterruptedException, TimeoutException {
        streamLock.lock();
        try {
            // The lock is held through this wait of up to one second, so other callers block
            // behind it; the permit is taken before an id is drawn, so a timeout uses up no index.
            if (!bidiStreamPermits.tryAcquire(1, TimeUnit.SECONDS)) {
                throw new TimeoutException("Timeout for acquire a stream");
            }
            var streamId = (nextStreamIndex.getAndIncrement() << 2) + (perspective == Perspective.Client ? 0 : 1);
            var stream = new Stream(conn, initialWindow, streamId, listener);
            streams.put(streamId, stream);
            return stream;
        } finally {
            streamLock.unlock();
        }
    }

    public final void sendCreditUpdate(int streamId) {
        // Ids whose low two bits are 2 or 3 count as unidirectional.
        var isUniStream = streamId % 4 > 1;

        var peerLimit = isUniStream ? peerBidiStreamLimit : peerUniStreamLimit;
        var creditQueued = isUniStream ? bidiCreditQueued : uniCreditQueued;
        var callback = isUniStream ? bidiFrameCallback : uniFrameCallback;
        var creditCallback = isUniStream ? bidiCreditCallback : uniCreditCallback;
        var queues = frameQueues;

        // Adding four lets exactly one more id of the same type through: a limit of 22 rejects id
        // 22, but 26 admits it.
        peerLimit.getAndAdd(4);

        // The limit is raised even when a frame is already queued; only the first caller since the
        // flag was last cleared enqueues.
        if (creditQueued.getAndSet(true)) {
            return;
        }

        var queue = queues[2];
        queue.enqueue(9, callback, Callbacks.DEFAULT, creditCallback);
    }

    public final void onMaxStreamData(MaxStreamDataFrame frame) throws TransportException {
        var stream = streams.get(frame.streamId);
        if (stream == null) {
            // An unknown stream id is an error only if it names a locally opened stream (even for
            // Client, odd for Server) not opened yet; one already finished falls through.
            var hasLimit = perspective == Perspective.Client ? frame.streamId % 2 == 0 : frame.streamId % 2 == 1;
            // For a Client with nextStreamIndex 2, id 8 (index 2) throws while id 4 (index 1) is
            // ignored; a locally initiated id with low bits 2 or 3 always throws, as createStream
            // only assigns ids whose low bits are 0 or 1.
            if (hasLimit && (frame.streamId % 4 > 1 || frame.streamId >> 2 >= nextStreamIndex.get())) {
                throw new TransportException(ErrorCode.STREAM_STATE_ERROR, "Receiving a MAX_STREAM_DATA frame for a locally-initiated stream that has not yet been created");
            }
        } else {
            var flowControl = stream.flowControl;
            var shouldFire = false;
            // A limit or offset of -1 blocks any update, and a maxData no larger than the limit is
            // ignored; the writer is woken only if its offset had reached the old limit.
            if (flowControl.limit != -1 && frame.maxData > flowControl.limit && flowControl.offset != -1) {
                if (flowControl.offset == flowControl.limit) {
                    shouldFire = true;
                }

                flowControl.limit = frame.maxData;
            }

            if (shouldFire) {
                // The limit is already raised when the flush is queued, so it sees the new value.
                stream.scheduler.enqueue(20, stream.writeCallback, Callbacks.DEFAULT, stream.flushHandler);
            }
        }
    }

    public final void onStreamFrame(QuicConnectionBase connection, StreamFrame frame) throws TransportException {
        var streamId = frame.streamId;
        var manager = this.streams;
        var stream = manager.get(streamId);

        if (stream == null) {
            // Here the test is inverted: it is true for peer-initiated ids (odd for Client, even
            // for Server), and unknown ids of the other parity are dropped.
            var hasLimit = perspective == Perspective.Client ? streamId % 2 == 1 : streamId % 2 == 0;
            if (!hasLimit) {
                // ignore
                Objects.toString(perspective);
                frame.toString();
                return;
            }
            var isUniStream = streamId % 4 > 1;
            var permittedLimit = isUniStream ? peerBidiStreamLimit.get() : peerUniStreamLimit.get();

            // Both branches compare against the limit picked above; for a Server, Client bidi ids
            // 0 to 1024 pass under 1027 and 1028 throws, while Client uni ids 2 to 18 pass under
            // 22, giving five streams.
            if (!isUniStream && streamId < permittedLimit || isUniStream && streamId < permittedLimit) {
                var newStream = new Stream(connection, initialStreamWindow(), streamId, newStreamHandler());
                manager.put(streamId, newStream);
                // The stream is registered before reassembly, so later frames for this id take the
                // else branch.
                newStream.reassemble(frame);
                if (frame.fin) {
                    sendCreditUpdate(streamId);
                }
            } else {
                throw new TransportException(ErrorCode.STREAM_LIMIT_ERROR, "peer opens more streams than was permitted");
            }
        } else {
            stream.reassemble(frame);
            // Credit is returned only for peer-initiated streams, since only they count against
            // the peer limits.
            var hasLimit = perspective == Perspective.Client ? streamId % 2 == 1 : streamId % 2 == 0;
            if (frame.fin && hasLimit) {
                sendCreditUpdate(streamId);
            }
        }
    }

    public final void onMaxStreamsBidi(long maxStreams) {
        // Only a larger limit is accepted, and only the increase becomes new permits.
        if (maxStreams > bidiStreamLimit.get()) {
            // getAndSet returns the old limit, so a limit of 10 and maxStreams of 15 release 5
            // permits; the value is clamped because release takes an int.
            long increase = maxStreams - bidiStreamLimit.getAndSet(maxStreams);
            bidiStreamPermits.release((int) Math.min(increase, Integer.MAX_VALUE));
        } else {
            Objects.toString(bidiStreamLimit);
        }
    }

    public final void onMaxStreamsUni(long maxStreams) {
        if (maxStreams > uniStreamLimit.get()) {
            long increase = maxStreams - uniStreamLimit.getAndSet(maxStreams);
            uniStreamPermits.release((int) Math.min(increase, Integer.MAX_VALUE));
        } else {
            Objects.toString(uniStreamLimit);
        }
    }

    /**
     * Handler given to each Stream the peer opens in onStreamFrame.
     */
    public abstract Function newStreamHandler();

    /**
     * Initial flow-control window given to each stream the peer opens.
     */
    public abstract long initialStreamWindow();
}
