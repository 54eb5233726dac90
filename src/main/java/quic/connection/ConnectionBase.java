/*
 * Holds per-space state in three-slot arrays indexed by PacketSpace ordinal: send queues, ACK
 * tracking, loss detectors, send states and crypto streams. Frames are queued with send and picked
 * up by the sender, which flush wakes. One timer thread serves all connections: updateLossTimer
 * arms it for the earliest deadline, and onLossTimer queues a PING probe in that space. Discarding
 * a space clears its state and rearms the timer, and releaseResources stops the timers and empties
 * every queue.
 */
package quic.connection;

import java.util.Deque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import libp2p.Connection;
import libp2p.PeerId;
import libp2p.Transport;
import quic.ack.PacketNumberSpace;
import quic.send.SendState;
import work.store.PreferenceDao;

/**
 * The connection below its streams: the keys of each packet number space, the crypto streams,
 * the send queues, ACK tracking, loss detection with its timer, and the sender's wake-up.
 */
public abstract class ConnectionBase extends RecoveryController {
    /**
     * One daemon thread serves all connections, so timer work never keeps the JVM alive, and every
     * callback shares that thread.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "quic-timer");
        thread.setDaemon(true);
        return thread;
    });

    public final QuicVersion version;
    public final Perspective perspective;
    public final Perspective endpointType;
    /** The send queues per space (kind 8): requests in first, probe frames in second. */
    public final PreferenceDao[] frameQueues = {new PreferenceDao(8), new PreferenceDao(8), new PreferenceDao(8)};
    /**
     * Aliases of frameQueues: all four names reach the same three queues.
     */
    public final PreferenceDao[] schedulers = frameQueues, senders = frameQueues, password = frameQueues;
    public final PacketNumberSpace[] ackSpaces = {new PacketNumberSpace(), new PacketNumberSpace(), new PacketNumberSpace()};
    /**
     * The same array as ackSpaces.
     */
    public final PacketNumberSpace[] ackTrackers = ackSpaces;
    /**
     * One detector per space; index i serves the space whose ordinal is i.
     */
    public final LossDetector[] lossDetectors = {new LossDetector(this), new LossDetector(this), new LossDetector(this)};
    /**
     * Filled in the constructor, one entry per space, as is cryptoStates.
     */
    public final SendState[] sendStates = new SendState[3];
    public final CryptoState[] cryptoStates = new CryptoState[3];
    public final CryptoState[] packetSpaces = cryptoStates;
    /**
     * The six key slots start empty; the subclass sets the Initial ones at creation, and
     * installKeys sets the rest.
     */
    public final AtomicReference<PacketKeys> clientInitialKeys = new AtomicReference<>(), serverInitialKeys = new AtomicReference<>(),
            clientHandshakeKeys = new AtomicReference<>(), serverHandshakeKeys = new AtomicReference<>(),
            clientAppKeys = new AtomicReference<>(), serverAppKeys = new AtomicReference<>();
    /** The Initial keys (a client drops them once it has the 1-RTT keys). */
    public final AtomicReference<PacketKeys> readKeys = serverInitialKeys, writeKeys = clientInitialKeys;
    /** The Handshake keys (dropped once the handshake is confirmed). */
    public final AtomicReference<PacketKeys> initialKeys = clientHandshakeKeys, handshakeKeys = serverHandshakeKeys;
    /** Connection flow control of the send side: the peer's MAX_DATA and what was sent. */
    public volatile long peerMaxData;
    /**
     * dataSent is the same AtomicLong as sentData.
     */
    public final AtomicLong sentData = new AtomicLong(), dataSent = sentData;
    /** Bytes of all datagrams sent, for the server's limit before the client's address is validated. */
    public final AtomicLong bytesSent = new AtomicLong();
    /** The peer's initial stream data limits: uni, bidi streams we open, bidi streams it opens. */
    public volatile long maxWindow, defaultWindow, minWindow;
    /** The sender waits on wakeup. */
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * flush signals this while holding lock, as Condition requires.
     */
    public final Condition wakeup = lock.newCondition();
    public tls.TlsEngine tls;
    /**
     * Guards lossTimer and timersCancelled together, so a cancel cannot race a reschedule.
     */
    private final Object timerLock = new Object();
    private ScheduledFuture<?> lossTimer;
    /**
     * Once true, no new timer is scheduled; nothing sets it back to false.
     */
    private volatile boolean timersCancelled;

    public ConnectionBase(QuicVersion version, Perspective perspective, int maxStreams) {
        this.version = version;
        this.perspective = perspective;
        this.endpointType = perspective;
        // Each ordinal gets a SendState built on the ack space and send queue of the same index,
        // and a CryptoState of its own.
        for (PacketSpace level : PacketSpace.ALL) {
            int i = level.ordinal();
            sendStates[i] = new SendState(level, ackSpaces[i], frameQueues[i], version);
            cryptoStates[i] = new CryptoState(this, level);
        }
    }

    public abstract PeerId getRemotePeerId();

    public abstract Connection getRemoteAddress();

    public abstract Transport getTransport();

    public String getProtocolName() {
        return getTransport().name();
    }

    public void attachTls(tls.TlsEngine engine) {
        this.tls = engine;
    }

    public boolean isAwaitingAddressValidation() {
        return false;
    }

    /** How many more bytes may be sent now, besides the congestion window. */
    public int sendAllowance() {
        return Integer.MAX_VALUE;
    }

    /**
     * True after discardSpace for that level; the value is read from the detector's flag.
     */
    public final boolean isSpaceDiscarded(PacketSpace level) {
        return lossDetectors[level.ordinal()].discarded;
    }

    /** Stops sending and acknowledging in the space; its packets leave the bytes in flight. */
    public final void discardSpace(PacketSpace level) {
        int i = level.ordinal();
        // Idempotent: discarding the same space a second time does nothing.
        if (!lossDetectors[i].discarded) {
            lossDetectors[i].discard();
            ackSpaces[i].clear();
            ((Deque) frameQueues[i].first).clear();
            ((Deque) frameQueues[i].second).clear();
            // TLS bytes queued but not yet framed are dropped too, so no CRYPTO frame is built for
            // a dead level.
            cryptoStates[i].queuedFrames.clear();
            // Recomputed so the discarded space's probe deadline no longer counts.
            updateLossTimer();
        }
    }

    /** The keys of the peer's packets. */
    public final PacketKeys lookupKeys(PacketSpace level) {
        // A server reads packets protected with the client's keys, so it asks for the client's
        // keys; a client does the reverse.
        return keys(level, perspective == Perspective.Server);
    }

    /** The keys of our packets. */
    public final PacketKeys getKeys(PacketSpace level) {
        // Our own keys: the client's set when we are the client, the server's set otherwise.
        return keys(level, perspective == Perspective.Client);
    }

    private PacketKeys keys(PacketSpace level, boolean client) {
        return switch (level) {
            // Returns null while the keys of that level are not yet installed.
            case Initial -> (client ? clientInitialKeys : serverInitialKeys).get();
            case Handshake -> (client ? clientHandshakeKeys : serverHandshakeKeys).get();
            case App -> (client ? clientAppKeys : serverAppKeys).get();
        };
    }

    /** Derives the level's packet keys of both sides from the TLS traffic secrets. */
    public final void installKeys(PacketSpace level, tls.TlsEngine engine, Object serverHello) {
        // Every level other than Handshake takes the application traffic secrets.
        if (level == PacketSpace.Handshake) {
            clientHandshakeKeys.set(PacketKeys.fromSecret(version, engine.getClientHandshakeTrafficSecret()));
            serverHandshakeKeys.set(PacketKeys.fromSecret(version, engine.getServerHandshakeTrafficSecret()));
        } else {
            clientAppKeys.set(PacketKeys.fromSecret(version, engine.getClientApplicationTrafficSecret()));
            serverAppKeys.set(PacketKeys.fromSecret(version, engine.getServerApplicationTrafficSecret()));
        }
    }

    /** The handshake moved on: the probe timer is computed again. */
    public final void updateHandshakeState(HandshakeState state) {
        updateLossTimer();
    }

    public final void send(PacketSpace level, EncodedFrame frame, Consumer lossCallback) {
        // Appends to the level's request queue, keeping lossCallback with the frame for when its
        // packet is lost.
        frameQueues[level.ordinal()].enqueueWithSize(frame, lossCallback, Callbacks.NONE);
    }

    /** Wakes the sender. */
    public final void flush() {
        // The lock is held only to signal; signalAll wakes every thread waiting on wakeup.
        lock.lock();
        try {
            wakeup.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public final void cancelTimers() {
        synchronized (timerLock) {
            // Set before cancelling, so an updateLossTimer that runs next sees it and schedules
            // nothing.
            timersCancelled = true;
            if (lossTimer != null) {
                // cancel(false) lets a timer that is already running finish; onLossTimer then
                // checks timersCancelled itself.
                lossTimer.cancel(false);
            }
        }
    }

    public final void releaseResources() {
        // Timers stop first, so no probe is queued into the queues that are cleared next.
        cancelTimers();
        for (PreferenceDao queue : frameQueues) {
            ((Deque) queue.first).clear();
            ((Deque) queue.second).clear();
        }
    }

    /** Arms the timer for the earliest loss time or probe timeout of the spaces (RFC 9002 6.2). */
    @Override
    public final void updateLossTimer() {
        synchronized (timerLock) {
            // Any earlier timer is dropped, so at most one is ever pending.
            if (lossTimer != null) {
                lossTimer.cancel(false);
                lossTimer = null;
            }
            long deadline = deadline(null);
            // A deadline of 0 means no space needs a timer.
            if (!timersCancelled && deadline > 0) {
                // The delay is clamped to zero, so a deadline already past fires at once: a
                // deadline 5 ms ago schedules with delay 0.
                lossTimer = TIMER.schedule(this::onLossTimer,
                        Math.max(0, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            }
        }
    }

    /** The earliest timer deadline, 0 when none; the space it belongs to goes into level[0]. */
    private long deadline(PacketSpace[] level) {
        long deadline = 0;
        for (PacketSpace space : PacketSpace.ALL) {
            LossDetector detector = lossDetectors[space.ordinal()];
            // A nonzero lossTime is a pending loss deadline and takes the place of the probe
            // timeout.
            long time = detector.lossTime;
            if (time == 0 && detector.ackElicitingInFlight.get() > 0 && !detector.discarded) {
                // Probe timeout with exponential backoff: probeTimeout 300 ms and ptoCount 2 give
                // the last send + 1200 ms; the shift stops at 10, a factor of 1024.
                time = detector.lastAckElicitingSent + ((long) probeTimeout() << Math.min(ptoCount.get(), 10));
            }
            // Only a strictly earlier time wins, so on a tie the space met first in
            // PacketSpace.ALL keeps the timer.
            if (time > 0 && (deadline == 0 || time < deadline)) {
                deadline = time;
                if (level != null) {
                    level[0] = space;
                }
            }
        }
        return deadline;
    }

    /** Sends a PING probe in the space whose timer fired; its ACK lets loss detection run. */
    private void onLossTimer() {
        PacketSpace[] level = new PacketSpace[1];
        synchronized (timerLock) {
            // Rechecked under the lock, because the timers may have been cancelled or the deadline
            // cleared after scheduling.
            if (timersCancelled || deadline(level) == 0) {
                return;
            }
            // Marks that no timer is pending any more.
            lossTimer = null;
        }
        LossDetector detector = lossDetectors[level[0].ordinal()];
        // lossTime 0 means a probe timeout fired, which doubles the next timeout through ptoCount;
        // a loss-time firing does not.
        if (detector.lossTime == 0) {
            ptoCount.incrementAndGet();
        }
        // Cleared so this deadline is not picked again for the space.
        detector.lossTime = 0;
        ((Deque) frameQueues[level[0].ordinal()].second).add(new EncodedFrame[]{EncodedFrame.PING});
        // The PING goes on the probe queue (second), and flush wakes the sender to send it.
        flush();
    }
}
