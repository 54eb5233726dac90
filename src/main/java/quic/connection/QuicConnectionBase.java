/*
 * Implements the shared core of a QUIC connection: turning received datagrams into decrypted
 * packets, acting on their frames, building and encrypting outgoing packets, and tearing the
 * connection down. A received buffer flows through processDatagram, which calls parsePacket once
 * per coalesced packet and hands each result to handlePacket. handleFrames dispatches a decoded
 * packet's frames and updates the ack, loss, RTT, flow-control and stream state inherited from
 * StreamManager. sendPackets drains each packet space's queues into packets limited by a 1232-byte
 * budget and the congestion window. Closing passes through Closing or Draining and reaches
 * finishClose after three probe timeouts. Subclasses supply connection IDs, the transport, error
 * and handshake hooks, and per-packet handling through onPacketReceived.
 */
package quic.connection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.dispatch.DispatchRunnable;
import libp2p.Transport;
import quic.ack.PacketNumberSpace;
import quic.api.Connection;
import quic.error.CryptoException;
import quic.error.DecryptionException;
import quic.error.PacketFormatException;
import quic.send.SendState;
import work.store.PreferenceDao;
import work.store.WorkTracker;

/**
 * State is reached from the receive path, from sendPackets, from close timers scheduled on their
 * own executors and from the sender thread, so most of it lives in atomics or concurrent
 * collections. The sender thread runs ConnectionLoop in mode 0, and every close or drain timer
 * runs it in mode 1.
 */
public abstract class QuicConnectionBase extends StreamManager implements Connection {
    /**
     * Starts at 30 000 ms. scheduleTimer replaces it once with the larger of the requested timeout
     * and three probe timeouts.
     */
    public final AtomicLong probeTimeout = new AtomicLong(30 * 1000);
    /**
     * One tenth of timeoutBase, rounded down by integer division: a base of 1000 gives 100, and a
     * base of 5 gives 0.
     */
    public final long timeoutGranularity;
    public long timeoutCurrent;
    public long timeoutBase;
    /**
     * Holds -1 until scheduleTimer first runs. After that it is refreshed on every received packet
     * and on every sent packet that counts in flight, but only while timerArmed is set.
     */
    public final AtomicLong lastActivityTime = new AtomicLong(-1);
    /**
     * Cleared by closeWithError before the close frame is sent.
     */
    public final AtomicBoolean flushScheduled = new AtomicBoolean(false);
    public final AtomicLong lastSentTime = new AtomicLong(-1);
    /**
     * Set by the first scheduleTimer call. Its getAndSet there makes every later call leave
     * probeTimeout and the arming time untouched.
     */
    public final AtomicBoolean timerArmed = new AtomicBoolean(false);

    public final AtomicReference<HandshakeState> handshakeState = new AtomicReference<>(HandshakeState.Initial);
    public final AtomicReference<ConnectionState> connectionState = new AtomicReference<>(ConnectionState.Created);
    /**
     * Same reference as connectionState, so reading or setting either name works on one state.
     */
    public final AtomicReference<ConnectionState> state = connectionState;
    public final AtomicReference<TransportParameters> peerTransportParameters = new AtomicReference<>();

    /**
     * Largest packet number received so far in each space, indexed by PacketSpace ordinal. Entries
     * start at zero, and parsePacket changes one only when a decoded number is larger.
     */
    public final long[] largestPacketNumbers = new long[3];
    /**
     * Also exposed as attributes, so both names share one map. finishClose clears it only after
     * the close callback has run.
     */
    public final ConcurrentHashMap pendingWrites = new ConcurrentHashMap<>();
    /** The connection's attributes ("RESERVATION", "RELAYED"). */
    public final ConcurrentHashMap attributes = pendingWrites;
    /**
     * Set by finishClose as its first teardown step.
     */
    public volatile boolean terminated = false;
    /**
     * Called with this connection at most once, from finishClose, which then clears it. A null
     * value skips the call.
     */
    public Consumer onClosed = null;
    /**
     * Counts packets that arrive while Closing without a close frame. handlePacket compares its
     * counter with its threshold.
     */
    public final WorkTracker pendingGate;

    public final InetSocketAddress remoteAddress;
    public final DatagramSocket socket;
    /**
     * Built as a daemon thread, so it does not keep the JVM running. finishClose interrupts it.
     */
    public final Thread senderThread;
    /**
     * Receives the payload of each DATAGRAM frame that passes the size and space checks in
     * handleFrames.
     */
    public final Consumer datagramHandler;

    public QuicConnectionBase(final QuicVersion version,
                       final Perspective perspective,
                       final long timeoutBase,
                       final int idleTimeout,
                       final StateCallback handler,
                       final DatagramSocket sock,
                       final InetSocketAddress remoteAddress) {
        super(version, perspective, idleTimeout);
        this.datagramHandler = handler;
        this.pendingGate = new WorkTracker(8);
        this.timeoutBase = timeoutBase;
        this.timeoutCurrent = timeoutBase;
        this.timeoutGranularity = timeoutBase / 10;
        this.socket = sock;
        this.remoteAddress = remoteAddress;
        // Mode 0 is the sending loop. The close paths below create ConnectionLoop with mode 1
        // instead.
        this.senderThread = new Thread(new ConnectionLoop(this, 0), "sender-loop");
        this.senderThread.setDaemon(true);
    }

    /**
     * Entry point for received bytes. The timestamp becomes the receive time used for ack alarms
     * and RTT samples.
     */
    public void write(final long timestamp, final ByteBuffer bytes) {
        processDatagram(timestamp, bytes);
    }

    public final InetSocketAddress getPeerAddress() {
        return remoteAddress;
    }

    @Override
    public final void close() {
        // A local close always uses the App space with NO_ERROR and an empty reason. It therefore
        // passes through Closing and the delayed finishClose rather than the immediate
        // Initial-level teardown.
        closeWithError(PacketSpace.App, new TransportException(ErrorCode.NO_ERROR, ""));
    }

    public abstract void onError(final Throwable cause);
    public abstract byte[] getDestinationConnectionId();
    public abstract byte[] getSourceConnectionId();
    public abstract Transport getTransport();

    /**
     * The default answer is no, so an undecryptable packet only ends processing of its datagram. A
     * subclass that returns true moves the connection straight to Draining instead.
     */
    public boolean checkIdleDrain(final ByteBuffer buffer) {
        return false;
    }

    /**
     * Takes the smaller value, but treats zero as unset. For example, (3000, 5000) arms 3000, (0,
     * 5000) falls back to 5000, and (0, 0) requests Long.MAX_VALUE. A negative input is not zero,
     * so it is passed on as it is.
     */
    public final void updateTimeout(final long nextValue, final long timeoutDuration) {
        long value = Long.min(nextValue, timeoutDuration);

        if (value == 0) {
            // zero means unset, fall back to the other value
            value = Long.max(nextValue, timeoutDuration);
        }

        if (value != 0) {
            scheduleTimer(value);
        } else {
            scheduleTimer(Long.MAX_VALUE);
        }
    }

    /**
     * Sends the close frame at the given level and flushes it at once, then enters Closing. The
     * check at the top means repeated calls, such as several failing frames in one packet, send
     * only one close frame.
     */
    public void closeWithError(final PacketSpace level, final TransportException closeFrame) {
        if (this.connectionState.get().isClosingOrDraining()) {
            return;
        }
        this.flushScheduled.set(false);
        this.cancelTimers();
        EncodedFrame datagram = EncodedFrame.encode(closeFrame);
        send(level, datagram, Callbacks.FRAME_CALLBACK);
        flush();

        this.connectionState.set(ConnectionState.Closing);
        // A close sent in the Initial space tears down at once. Any other level stays in Closing
        // for three probe timeouts, so packets that arrive meanwhile still reach handlePacket's
        // Closing branch.
        if (level == PacketSpace.Initial) {
            this.finishClose();
        } else {
            // smoothed RTT + 4 * RTT variance + max ack delay, defaulting to the initial RTT
            final int smoothed = this.smoothedRtt.get();
            final int timeout = smoothed == -1 ? this.initialRtt : smoothed;
            final int variance = this.rttVariance.get();
            // With no RTT samples, initialRtt 100 and maxAckDelay 25, this is 25 * 4 + 100 + 25 =
            // 225 ms, and the task below runs after 675 ms.
            final int timerExpireDuration = (variance == -1 ? this.initialRtt / 4 : variance) * 4 + timeout + this.maxAckDelay;
            // Each close gets a fresh single-thread scheduler. Calling shutdown right after
            // scheduling still lets the delayed task run, because a scheduled pool keeps delayed
            // tasks after shutdown by default; its thread then ends.
            final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(new ConnectionLoop(this, 1), timerExpireDuration * 3L, TimeUnit.MILLISECONDS);
            executor.shutdown();
        }
    }

    /**
     * Handles every packet coalesced in one datagram. The first packet that parsePacket rejects
     * with null ends the loop, and whatever bytes remain after it are dropped.
     */
    public final void processDatagram(final long timestamp, final ByteBuffer bb) {
        try {
            while (bb.remaining() > 0) {
                ParsedPacket packetEntry = null;
                try {
                    packetEntry = this.parsePacket(bb);
                    if (packetEntry == null) {
                        return;
                    }
                    handlePacket(timestamp, packetEntry);
                } catch (DecryptionException debug) {
                    bb.position();
                    bb.remaining();
                    if (bb.position() == 0) {
                        bb.remaining();
                    }
                    if (this.checkIdleDrain(bb)) {
                        // A connection already closing or draining keeps its current state
                        // unchanged.
                        if (this.connectionState.get().isClosingOrDraining()) {
                            return;
                        }
                        this.cancelTimers();
                        this.connectionState.set(ConnectionState.Draining);
                        final int smoothed = this.smoothedRtt.get();
                        final int timeout = smoothed == -1 ? this.initialRtt : smoothed;
                        final int variance = this.rttVariance.get();
                        final int timerExpireDuration = (variance == -1 ? this.initialRtt / 4 : variance) * 4 + timeout + this.maxAckDelay;
                        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                        executor.schedule(new ConnectionLoop(this, 1), timerExpireDuration * 3L, TimeUnit.MILLISECONDS);
                        executor.shutdown();
                        return;
                    }
                    endpointType.name();
                    debug.toString();
                    return;
                } catch (TransportException closeFrame) {
                    closeWithError(packetEntry.getState(), closeFrame);
                    return;
                }
                // A buffer back at its start means handling left nothing consumed. Stopping here
                // keeps the loop from parsing the same bytes again.
                if (bb.position() == 0) {
                    break;
                }
            }
        } finally {
            // Runs on every exit, including the early returns, so frames queued while handling
            // this datagram are flushed.
            flush();
        }
    }

    /**
     * Reads one packet header, picks its packet space, decrypts the packet with that space's
     * receive keys and returns it. It returns null for anything it will not process, and
     * DecryptionException is the one failure it passes up.
     */
    public final ParsedPacket parsePacket(final ByteBuffer bb) throws DecryptionException {
        final long[] largestPackets = this.largestPacketNumbers;
        // At least the first byte and one more byte are needed before any header bit is read.
        if (bb.remaining() < 2) {
            return null;
        }

        final int position = bb.position();
        final byte initialByte = bb.get();
        // A first byte without the 0x40 bit is dropped. With 0x80 set the packet has a long
        // header; otherwise it has a short header, which always belongs to App.
        if ((initialByte & 0x40) != 0x40) {
            return null;
        }

        // long header packets must carry this connection's version, short header packets are App level
        PacketSpace level;
        // rem counts the first byte again, so a long header needs the first byte plus at least six
        // more before the version is read.
        int rem = bb.remaining() + 1;
        if ((initialByte & 0x80) == 0x80) {
            if (rem < 7) {
                level = null;
            } else {
                // Version zero, or any version other than this connection's, drops the packet.
                int versionCode = bb.getInt();
                QuicVersion packetVersion = null;
                if (versionCode != 0) {
                    packetVersion = new QuicVersion(versionCode);
                    if (!packetVersion.equals(version)) {
                        level = null;
                    } else {
                        // version 2 numbers the long header types one higher: read them as version 1's
                        final int bits = packetVersion.isV2() ? 0xC0 | ((initialByte + 0x30) & 0x30) : (initialByte & 0xF0);
                        // For version 1 bytes, 0xC3 masks to 0xC0 (Initial) and 0xE1 masks to 0xE0
                        // (Handshake). For a version 2 byte, adding 0x30 moves the type bits of
                        // 0xD0 to 0x00, giving 0xC0, and turns 0xF0 into 0xE0. The other two long
                        // header types, 0xD0 and 0xF0 after mapping, are dropped.
                        if (bits == 0xC0) {
                            level = PacketSpace.Initial;
                        } else if (bits == 0xF0) {
                            level = null;
                        } else if (bits == 0xE0) {
                            level = PacketSpace.Handshake;
                        } else {
                            level = null;
                        }
                    }
                } else {
                    level = null;
                }
            }
        } else if ((initialByte & 0xC0) == 0x40) {
            level = PacketSpace.App;
        } else {
            level = null;
        }

        if (level == null) {
            return null;
        }
        // A space whose keys were discarded ignores its packets without raising an error.
        if (this.isSpaceDiscarded(level)) {
            return null;
        }
        PacketHeader packet;
        try {
            packet = switch (level) {
                case Initial -> PacketCodec.parseInitialHeader(bb, initialByte, position, version);
                case Handshake -> PacketCodec.parseHandshakeHeader(bb, initialByte, position, version);
                // A short header carries only the destination connection ID, whose length comes
                // from the subclass. Too few bytes count as a format error, and the packet is
                // dropped.
                case App -> {
                    final QuicVersion finalVersion = this.version;
                    final int len = this.getConnectionIdLength();
                    if (bb.remaining() < len) {
                        throw new PacketFormatException("invalid packet length");
                    }
                    final byte[] cid = new byte[len];
                    bb.get(cid);
                    yield new PacketHeader(PacketSpace.App, finalVersion, initialByte, position, cid, null, null);
                }
            };
        } catch (PacketFormatException e) {
            return null;
        }
        PacketSpace e1 = packet.space;
        ParsedPacket parsedPacket;
        try {
            // Missing receive keys are reported as a DecryptionException naming the space, so
            // processDatagram treats them like a failed decryption.
            PacketKeys decryptionKeys = this.lookupKeys(packet.space);
            if (decryptionKeys == null) {
                throw new DecryptionException(level.name());
            }
            // The largest number seen so far in this space is passed to the codec together with
            // the keys and the peer's transport parameters.
            long largestPn = largestPackets[e1.ordinal()];
            TransportParameters keys = this.peerTransportParameters.get();
            // Initial packets go to a codec call that reads the length itself, and Handshake
            // packets have their varint length read here first. App packets take the rest of the
            // buffer, because a short header has no length field.
            parsedPacket = switch (e1) {
                case Initial -> PacketCodec.decodeWithLength(packet, bb, decryptionKeys, largestPn, keys);
                case Handshake -> {
                    int len = VarInt.readInt(bb);
                    yield PacketCodec.decodePacket(packet, bb, len, decryptionKeys, largestPn, keys);
                }
                case App -> PacketCodec.decodePacket(packet, bb, bb.limit() - bb.position(), decryptionKeys, largestPn, keys);
            };
            // When decoding produced new keys, they first replace the peer side's keys for this
            // space: server keys for a client, client keys for a server. Only then are this
            // endpoint's own keys for the space replaced by PacketKeys.nextGeneration of what
            // getKeys returns. Both directions therefore move together, and getKeys is read after
            // the peer-side store.
            if (parsedPacket.hasUpdatedKeys()) {
                PacketKeys updatedKeys = parsedPacket.getUpdatedKeys();
                Perspective perspective = this.endpointType;
                PacketSpace e = packet.space;
                if (perspective == Perspective.Client) {
                    switch (e) {
                        case Initial -> this.serverInitialKeys.set(updatedKeys);
                        case Handshake -> this.serverHandshakeKeys.set(updatedKeys);
                        case App -> this.serverAppKeys.set(updatedKeys);
                    }
                } else {
                    switch (e) {
                        case Initial -> this.clientInitialKeys.set(updatedKeys);
                        case Handshake -> this.clientHandshakeKeys.set(updatedKeys);
                        case App -> this.clientAppKeys.set(updatedKeys);
                    }
                }
                final PacketKeys newPhaseKeys = PacketKeys.nextGeneration(packet.version, getKeys(e));
                if (this.endpointType == Perspective.Client) {
                    switch (e) {
                        case Initial -> this.clientInitialKeys.set(newPhaseKeys);
                        case Handshake -> this.clientHandshakeKeys.set(newPhaseKeys);
                        case App -> this.clientAppKeys.set(newPhaseKeys);
                    }
                } else {
                    switch (e) {
                        case Initial -> this.serverInitialKeys.set(newPhaseKeys);
                        case Handshake -> this.serverHandshakeKeys.set(newPhaseKeys);
                        case App -> this.serverAppKeys.set(newPhaseKeys);
                    }
                }
            }
            // The largest number is raised only after decoding succeeded, so a packet that fails
            // decryption never moves it.
            if (parsedPacket.getPacketNumber() > largestPackets[parsedPacket.getState().ordinal()]) {
                largestPackets[parsedPacket.getState().ordinal()] = parsedPacket.getPacketNumber();
            }
            return parsedPacket;
        } catch (PacketFormatException e) {
            return null;
        }
    }

    public abstract void onHandshakeDone();

    public abstract void onPacketReceived(final long timestamp, final ParsedPacket decodedResults) throws TransportException;

    public abstract void handleNewConnectionId(final NewConnectionIdFrame frame);
    public abstract void handleFrame(final RetireConnectionIdFrame frame, final ParsedPacket decodedResults);

    /**
     * Acts on each frame of a decoded packet in order. Most frame errors become closeWithError
     * calls rather than exceptions, so later frames in the same packet are still visited.
     * closeWithError ignores them once the connection is closing.
     */
    public final void handleFrames(final long timestamp, final ParsedPacket decodedPacket) {
        for (final FrameParser frame : decodedPacket.getFrames()) {
            switch (frame.decoder()) {
                case AckFrame -> {
                    AckFrame ackFrame = (AckFrame) frame;
                    PacketSpace encryptionLevel = decodedPacket.getState();
                    final PacketNumberSpace numberSpace = this.ackSpaces[encryptionLevel.ordinal()];
                    // ranges holds (high, low) pairs read in array order, and each pair is walked
                    // from high down to low.
                    final long[] ranges = ackFrame.ranges;
                    final ConcurrentSkipListMap sentAcks = (ConcurrentSkipListMap) numberSpace.sentAcks;
                    // find the largest acknowledged packet that carried one of our acks
                    long largestAcked = -1L;
                    // For ranges {10, 8, 5, 3}, the walk visits 10, 9, 8 and then 5, 4, 3. With
                    // sentAcks keys 4 and 9, it stops at 9 and skips the second pair.
                    for (int i = 0; i < ranges.length; i++) {
                        long from = ranges[i];
                        i++;
                        final long to = ranges[i];
                        for (; from >= to; from--) {
                            if (sentAcks.containsKey(from)) {
                                largestAcked = from;
                                break;
                            }
                        }
                        if (largestAcked > 0L) {
                            break;
                        }
                    }
                    // Packet numbers listed in that ACK leave the received set, so later ACKs stop
                    // reporting them. sentAcks entries below it are removed too, but the matched
                    // entry stays because headMap excludes its own key.
                    if (largestAcked > 0L) {
                        final Long[] acknowledged = (Long[]) sentAcks.get(largestAcked);
                        if (acknowledged != null) {
                            for (final Long pn : acknowledged) {
                                ((ConcurrentSkipListSet) numberSpace.receivedPacketNumbers).remove(pn);
                            }
                        }
                        final Iterator iterator = sentAcks.headMap(Long.valueOf(largestAcked)).keySet().iterator();
                        while (iterator.hasNext()) {
                            sentAcks.remove((Long) iterator.next());
                        }
                    }
                    // Any ACK resets the probe count, unless the connection is still waiting for
                    // address validation.
                    if (this.ptoCount.get() > 0 && !this.isAwaitingAddressValidation()) {
                        this.ptoCount.set(0);
                    }
                    final LossDetector detector = this.lossDetectors[encryptionLevel.ordinal()];
                    // Once a space's loss detector is discarded, the rest of this ACK is skipped
                    // and handling moves on to the next frame.
                    if (detector.discarded) {
                        break;
                    }
                    detector.largestAcked.updateAndGet(new LargestAckedUpdater(ackFrame));
                    // The first newly acknowledged packet met in the walk is kept for the RTT
                    // sample. When the highest range comes first, this is the highest such packet.
                    SentPacket firstAcked = null;
                    for (int i = 0; i < ranges.length; i++) {
                        long from = ranges[i];
                        i++;
                        final long to = ranges[i];
                        for (; from >= to; from--) {
                            final SentPacket sent = (SentPacket) detector.sentPackets.get(from);
                            if (sent != null && !sent.acked) {
                                final boolean newlyAcked;
                                // A packet already declared lost stays in the map, and its ack
                                // callback is not called.
                                if (!sent.acked && !sent.lost) {
                                    sent.acked = true;
                                    newlyAcked = true;
                                } else {
                                    newlyAcked = false;
                                }
                                if (newlyAcked) {
                                    detector.sentPackets.remove(Long.valueOf(from));
                                    sent.ackCallback.accept(sent.packet);
                                    if (Packet.countsInFlight(sent.packet)) {
                                        detector.ackElicitingInFlight.decrementAndGet();
                                        final RecoveryController controller = detector.controller;
                                        // Window headroom is measured before bytesInFlight
                                        // shrinks. With a 12000-byte window and 11998 in flight it
                                        // is 2, so the window may grow; with 10000 in flight it
                                        // does not. Growth also needs the packet to have been sent
                                        // after recoveryStartTime.
                                        final long available = controller.congestionWindow.get() - controller.bytesInFlight.get();
                                        final boolean windowLimited = available <= 3L;
                                        controller.bytesInFlight.updateAndGet(new InFlightReducer(sent.size));
                                        if (windowLimited && sent.sentTime > controller.recoveryStartTime) {
                                            controller.congestionWindow.updateAndGet(new WindowIncrease(sent, controller.slowStartThreshold));
                                        }
                                    }
                                    if (firstAcked == null) {
                                        firstAcked = sent;
                                    }
                                }
                            }
                        }
                    }
                    // RTT sample from the largest acknowledged packet
                    if (firstAcked != null && firstAcked.packet.getPacketNumber() == ackFrame.largestAcknowledged
                            && Packet.countsInFlight(firstAcked.packet)) {
                        // A sample is taken only when that packet is exactly the frame's largest
                        // acknowledged and counts in flight, and only if its send time is not
                        // later than the current timestamp.
                        final RecoveryController controller = detector.controller;
                        final long sentTime = firstAcked.sentTime;
                        int ackDelay = ackFrame.ackDelay;
                        if (timestamp >= sentTime) {
                            // Worked example: a packet sent at 1000 and acked at 1150, with
                            // ackDelay 30 and maxAckDelay 25. The delay is capped to 25 and the
                            // raw rtt is 150. With minRtt 100, the check 150 >= 125 holds, so
                            // latestRtt becomes 125. minRtt is updated from the raw rtt before any
                            // delay is subtracted.
                            if (ackDelay > controller.maxAckDelay) {
                                ackDelay = controller.maxAckDelay;
                            }
                            int rtt = (int) (timestamp - sentTime);
                            if (rtt < controller.minRtt.get()) {
                                controller.minRtt.set(rtt);
                            }
                            if (rtt >= controller.minRtt.get() + ackDelay) {
                                rtt -= ackDelay;
                            }
                            controller.latestRtt.set(rtt);
                            // The first sample sets smoothedRtt to itself and rttVariance to half
                            // of it, 125 and 62 in the example above. Later samples take the
                            // deviation from the old smoothedRtt and update the variance before
                            // the smoothed value changes.
                            if (controller.smoothedRtt.get() == -1) {
                                controller.smoothedRtt.set(rtt);
                                controller.rttVariance.set(rtt / 2);
                            } else {
                                final int deviation = Math.abs(controller.smoothedRtt.get() - rtt);
                                controller.rttVariance.updateAndGet(new RttVarianceUpdate(deviation));
                                controller.smoothedRtt.updateAndGet(new SmoothedRttUpdater(rtt));
                            }
                        }
                    }
                    // Loss detection and the loss timer run for every ACK in a live space, even
                    // one that acknowledged nothing new.
                    detector.detectLostPackets();
                    detector.controller.updateLossTimer();
                }
                // Any failure while feeding the crypto stream closes the connection in the
                // packet's space. A CryptoException becomes CRYPTO_ERROR with its message, a
                // wrapped TransportException is reused, and anything else becomes INTERNAL_ERROR.
                case CryptoFrame -> {
                    final CryptoFrame cryptoFrame = (CryptoFrame) frame;
                    try {
                        PacketSpace encryptionLevel = decodedPacket.getState();
                        CryptoState msgState = this.cryptoStates[encryptionLevel.ordinal()];
                        msgState.process(cryptoFrame);
                    } catch (final Throwable e) {
                        final TransportException closeFrame;
                        final PacketSpace encryptionLevel = decodedPacket.getState();
                        if (e instanceof CryptoException) {
                            CryptoException ex = (CryptoException) e;
                            closeFrame = new TransportException(ErrorCode.CRYPTO_ERROR, ex.getMessage());
                        } else {
                            if (e.getCause() instanceof TransportException) {
                                closeFrame = (TransportException) e.getCause();
                            } else {
                                closeFrame = new TransportException(ErrorCode.INTERNAL_ERROR, e.getMessage());
                            }
                        }
                        closeWithError(encryptionLevel, closeFrame);
                    }
                }
                case StreamFrame -> {
                    StreamFrame x = (StreamFrame) frame;
                    try {
                        onStreamFrame(this, x);
                    } catch (final TransportException closeFrame) {
                        closeWithError(PacketSpace.App, closeFrame);
                    }
                }
                // An unknown stream ID is ignored. resetNotified makes the listener's
                // onStreamClose run at most once per stream, while finish runs on every reset
                // frame for a known stream.
                case ResetStreamFrame -> {
                    ResetStreamFrame x = (ResetStreamFrame) frame;
                    final Stream stream = this.streams.get(x.streamId);
                    if (stream != null) {
                        StreamListener listener = stream.listener;
                        if (listener != null && !stream.resetNotified.getAndSet(true)) {
                            listener.onStreamClose(stream);
                        }
                        stream.finish();
                    }
                }
                // A stop-sending frame for an unknown stream is ignored. Otherwise the stream
                // sends a reset carrying the peer's error code.
                case StopSendingFrame -> {
                    StopSendingFrame x = (StopSendingFrame) frame;
                    final Stream s = streams.get(x.streamId);
                    if (s != null) {
                        s.sendReset(x.errorCode);
                    }
                }
                // A peer close on a live connection is answered with a NO_ERROR close in the same
                // space. The connection then enters Draining and runs ConnectionLoop mode 1 after
                // three probe timeouts. If the connection is already closing or draining, the
                // frame is ignored.
                case ConnectionCloseFrame -> {
                    ConnectionCloseFrame closeFrame = (ConnectionCloseFrame) frame;
                    final PacketSpace encryptionLevel = decodedPacket.getState();
                    if (this.connectionState.get().isClosingOrDraining()) {
                        break;
                    }
                    boolean quicError = closeFrame.frameType == 0x1c && closeFrame.errorCode != 0;
                    if (quicError || (closeFrame.frameType == 0x1d && closeFrame.errorCode != 0)) {
                        boolean tlsError = closeFrame.frameType == 0x1c && closeFrame.errorCode != 0;
                        if (tlsError || (closeFrame.frameType == 0x1d && closeFrame.errorCode != 0)) {
                            if (tlsError) {
                                if (closeFrame.tlsAlert != -1) {
                                    if (closeFrame.tlsAlert == -1) {
                                        throw new IllegalStateException("Close does not have a TLS error");
                                    }
                                }
                                if (closeFrame.reasonPhrase != null) {
                                    ": ".concat(new String(closeFrame.reasonPhrase, StandardCharsets.UTF_8));
                                }
                            } else {
                                if (closeFrame.reasonPhrase != null) {
                                    ": ".concat(new String(closeFrame.reasonPhrase, StandardCharsets.UTF_8));
                                }
                            }
                        }
                    }
                    this.cancelTimers();

                    EncodedFrame datagram = EncodedFrame.encode(new TransportException(ErrorCode.NO_ERROR, ""));
                    // handleFrames does not flush this reply itself.
                    send(encryptionLevel, datagram, Callbacks.FRAME_CALLBACK);
                    this.connectionState.set(ConnectionState.Draining);
                    final int smoothed = this.smoothedRtt.get();
                    final int timeout = smoothed == -1 ? this.initialRtt : smoothed;
                    final int variance = this.rttVariance.get();
                    final int timerExpireDuration = (variance == -1 ? this.initialRtt / 4 : variance) * 4 + timeout + this.maxAckDelay;
                    final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                    executor.schedule(new ConnectionLoop(this, 1), timerExpireDuration * 3L, TimeUnit.MILLISECONDS);
                    executor.shutdown();
                }
                case PathChallengeFrame -> {
                    // The reply holds one type byte and the eight challenge bytes echoed back. It
                    // is always sent in the App space, whichever space carried the challenge.
                    PathChallengeFrame pathChallengeFrame = (PathChallengeFrame) frame;
                    byte[] challenge = pathChallengeFrame.data;
                    final ByteBuffer response = ByteBuffer.allocate(9);
                    response.put((byte) 27);
                    response.put(challenge);
                    final EncodedFrame datagram = new EncodedFrame(FrameType.PathResponseFrame, response.array());
                    send(PacketSpace.App, datagram, Callbacks.FRAME_CALLBACK);
                }
                case NewConnectionIdFrame -> handleNewConnectionId((NewConnectionIdFrame) frame);
                case RetireConnectionIdFrame -> handleFrame((RetireConnectionIdFrame) frame, decodedPacket);
                case HandshakeDoneFrame -> {
                    HandshakeDoneFrame x = (HandshakeDoneFrame) frame;
                    this.onHandshakeDone();
                }
                // Only an increase is applied. If everything allowed so far had been sent, every
                // stream's handler is scheduled again. For example, with an old limit of 1000,
                // 1000 sent and a new limit of 5000, all streams are rescheduled; with only 600
                // sent, only the limit changes.
                case MaxDataFrame -> {
                    MaxDataFrame x = (MaxDataFrame) frame;
                    final long currentMax = this.peerMaxData;
                    final long newValue = x.maxData;
                    if (newValue > currentMax) {
                        final long connectionFlowControl = sentData.get();
                        final boolean isUnlimitedConnectionFlowControl = currentMax == connectionFlowControl;
                        peerMaxData = newValue;
                        if (isUnlimitedConnectionFlowControl) {
                            for (Stream s : this.streams.values()) {
                                final StreamFrameConsumer sh = s.handler;
                                s.scheduler.schedule(20, sh, Callbacks.FRAME_CALLBACK, s.context);
                            }
                        }
                    }
                }
                case MaxStreamDataFrame -> {
                    MaxStreamDataFrame x = (MaxStreamDataFrame) frame;
                    try {
                        onMaxStreamData(x);
                    } catch (final TransportException closeFrame) {
                        closeWithError(PacketSpace.App, closeFrame);
                    }
                }
                // Blocked notices and padding need no action here.
                case DataBlockedFrame, PaddingFrame, StreamDataBlockedFrame -> {

                }
                case MaxStreamsFrame -> {
                    final MaxStreamsFrame maxStreamsFrame = (MaxStreamsFrame) frame;
                    final boolean isUnidirectional = maxStreamsFrame.unidirectional;
                    final long maxStreams = maxStreamsFrame.maxStreams;
                    // A negative value or one above 2^60 closes the connection with
                    // PROTOCOL_VIOLATION. A raise releases the difference as permits, capped at
                    // Integer.MAX_VALUE: raising a limit of 100 to 150 releases 50. A value at or
                    // below the current limit changes nothing.
                    if (maxStreams < 0 || maxStreams > (1L << 60)) {
                        final TransportException closeFrame = new TransportException(ErrorCode.PROTOCOL_VIOLATION, "Max streams exceeds 2^60");
                        closeWithError(PacketSpace.App, closeFrame);
                        break;
                    }
                    if (isUnidirectional) {
                        final AtomicLong local = this.uniStreamLimit;
                        final long currentValue = local.get();
                        if (maxStreams <= currentValue) {
                            break;
                        }
                        final int newPermits = (int) Math.min(maxStreams - currentValue, Integer.MAX_VALUE);
                        local.set(maxStreams);
                        uniStreamPermits.release(newPermits);
                    } else {
                        final AtomicLong local = this.bidiStreamLimit;
                        final long currentValue = local.get();
                        if (maxStreams <= currentValue) {
                            break;
                        }
                        final int newPermits = (int) Math.min(maxStreams - currentValue, Integer.MAX_VALUE);
                        local.set(maxStreams);
                        bidiStreamPermits.release(newPermits);
                    }
                }

                case DatagramFrame -> {
                    final DatagramFrame x = (DatagramFrame) frame;
                    // A payload over 1200 bytes, or a DATAGRAM frame outside the App space, closes
                    // the connection. Accepted payloads go to datagramHandler.
                    if (x.data.length > 1200) {
                        final TransportException closeFrame = new TransportException(ErrorCode.PROTOCOL_VIOLATION, "Datagram exceeds mas datagram frame size");
                        closeWithError(PacketSpace.App, closeFrame);
                        break;
                    }
                    final PacketSpace encryptionLevel = decodedPacket.getState();
                    if (encryptionLevel != PacketSpace.App) {
                        final TransportException closeFrame = new TransportException(ErrorCode.PROTOCOL_VIOLATION, "Datagram only supported on App level");
                        closeWithError(PacketSpace.App, closeFrame);
                        break;
                    }
                    datagramHandler.accept(x.data);
                }
                // Other frame types are accepted without action.
                default -> frame.decoder().name();
            }
        }
    }

    /**
     * In a live connection the subclass sees the packet first, through onPacketReceived. A
     * TransportException from it skips the ack bookkeeping and reaches processDatagram's close
     * path. After that, the packet number joins the space's received set, whatever frames the
     * packet carries.
     */
    public final void handlePacket(final long timestamp, final ParsedPacket decodedPacket) throws TransportException {
        if (!this.connectionState.get().isClosingOrDraining()) {
            this.onPacketReceived(timestamp, decodedPacket);

            PacketSpace encryptionLevel = decodedPacket.getState();
            final PacketNumberSpace numberSpace = this.ackSpaces[encryptionLevel.ordinal()];
            ((ConcurrentSkipListSet) numberSpace.receivedPacketNumbers).add(decodedPacket.getPacketNumber());
            boolean ackHandling = false;
            // Only a frame other than padding, ACK or connection close makes the packet need an
            // ACK. That arms the ack alarm with the receive time and, in App, raises the unacked
            // counter.
            for (final FrameParser f : decodedPacket.getFrames()) {
                if (switch (f.decoder()) {
                    case PaddingFrame, AckFrame, ConnectionCloseFrame -> false;
                    default -> true;
                }) {
                    ackHandling = true;
                    break;
                }
            }
            if (ackHandling) {
                final AtomicLong timeOfUnacked = (AtomicLong) numberSpace.ackAlarm;
                timeOfUnacked.updateAndGet(new AckTimeUpdater(timestamp));
                if (decodedPacket.getState() == PacketSpace.App) {
                    ((AtomicInteger) numberSpace.unackedCount).incrementAndGet();
                }
            }
            if (this.timerArmed.get()) {
                this.lastActivityTime.set(System.currentTimeMillis());
            }
        } else {
            // While Closing, a packet carrying a connection close moves the connection to
            // Draining. Any other packet is counted on pendingGate. When the count reaches exactly
            // the threshold, a DispatchRunnable for this packet runs on the current thread and
            // SizeAdjuster(0) updates the threshold. In Draining nothing is done.
            if (this.connectionState.get() == ConnectionState.Closing) {
                boolean closeFrame;
                FrameType ft = FrameType.ConnectionCloseFrame;
                closeFrame = false;
                for (final FrameParser frame : decodedPacket.getFrames()) {
                    if (frame.decoder() == ft) {
                        closeFrame = true;
                        break;
                    }
                }
                if (closeFrame) {
                    this.connectionState.set(ConnectionState.Draining);
                } else {
                    final DispatchRunnable r = new DispatchRunnable(this, 10, decodedPacket);
                    final WorkTracker gate = this.pendingGate;
                    int numPending = ((AtomicInteger) gate.second).incrementAndGet();
                    final AtomicInteger threshold = (AtomicInteger) gate.first;
                    if (numPending == threshold.get()) {
                        r.run();
                        threshold.updateAndGet(new SizeAdjuster(0));
                    }
                }
            }
        }
    }

    /**
     * Builds at most one packet per space in each pass and sends each packet as its own UDP
     * datagram. Within a pass, all spaces share a 1232-byte budget and a congestion budget, which
     * is the lesser of window headroom and sendAllowance().
     */
    public final void sendPackets() throws IOException {
        List<PacketBundle> sendPackets;

        // Passes repeat while the previous pass sent anything; a pass in which every space is
        // skipped or builds nothing ends the method.
        do {
            final byte[] sourceId = this.getSourceConnectionId();
            final byte[] destinationId = this.getDestinationConnectionId();
            // When the window is full this budget is zero or negative, so no queued request is
            // added. ACKs and priority frames are checked only against rem, so they can still be
            // sent.
            final int inFlight = (int) Math.min(this.congestionWindow.get() - this.bytesInFlight.get(), this.sendAllowance());
            sendPackets = new ArrayList<>();
            // Once both remaining budgets fall below the destination ID length plus 19, the
            // remaining spaces are skipped in this pass.
            final int minSize = destinationId.length + 19;
            int prevRem = Integer.min(inFlight, 1232);
            int totalLen = 0;
            for (final PacketSpace level : PacketSpace.ALL) {
                // a level without keys yet keeps its frames queued until they are installed
                if (this.isSpaceDiscarded(level) || this.getKeys(level) == null) {
                    continue;
                }
                final SendState send = this.sendStates[level.ordinal()];
                final int rem = 1232 - totalLen;
                final PacketSpace encryptionLevel = (PacketSpace) send.level;
                PacketBundle bundle = null;
                build:
                {
                    // An Initial packet is built only while at least 1200 of the 1232 bytes are
                    // still unused.
                    if (encryptionLevel == PacketSpace.Initial && rem < 1200) {
                        break build;
                    }
                    // minRem is the size the queued-request fill aims for: the smaller of the
                    // congestion budget and rem minus three bytes.
                    final int minRem = Integer.min(prevRem, rem - 3);
                    final PacketBuilder packetBuilder = switch (encryptionLevel) {
                        case Initial, Handshake -> {
                            final List unacked = new ArrayList<>();
                            final List toRetire = new ArrayList<>();
                            final List sentFrame = new ArrayList<>();
                            // The packet number is taken up front and handed back at the end if
                            // the packet stays empty.
                            final long packetNumber = send.nextPacketNumber++;
                            yield new PacketBuilder(encryptionLevel, unacked, toRetire, sentFrame, packetNumber, sourceId, destinationId);
                        }
                        case App -> {
                            final List unacked = new ArrayList<>();
                            final List toRetire = new ArrayList<>();
                            final List sentFrame = new ArrayList<>();
                            final long packetNumber = send.nextPacketNumber++;
                            // App packets carry no source connection ID, so the builder receives
                            // null.
                            yield new PacketBuilder(encryptionLevel, unacked, toRetire, sentFrame, packetNumber, null, destinationId);
                        }
                    };
                    final PacketNumberSpace numberSpace = (PacketNumberSpace) send.ackSpace;
                    final long deadline = ((AtomicLong) numberSpace.ackAlarm).get();
                    // An ACK is due once the alarm is set (not -1) and one of three holds: the
                    // space is not App, App has two or more unacknowledged ack-eliciting packets,
                    // or more than 20 ms have passed since the alarm time.
                    final boolean overdue = deadline != -1 && (encryptionLevel != PacketSpace.App
                            || ((AtomicInteger) numberSpace.unackedCount).get() >= 2
                            || System.currentTimeMillis() > deadline + 20);
                    if (overdue) {
                        final ConcurrentSkipListSet ackEliciting = (ConcurrentSkipListSet) numberSpace.receivedPacketNumbers;
                        EncodedFrame ackFrame;
                        if (!ackEliciting.isEmpty()) {
                            final AtomicLong curDelay = (AtomicLong) numberSpace.ackAlarm;
                            final long maxDelay = curDelay.get();
                            int longDelay = 0;
                            if (maxDelay != -1) {
                                // The ack delay is the milliseconds since the alarm time, floored
                                // at zero.
                                longDelay = Math.max((int) (System.currentTimeMillis() - maxDelay), 0);
                            }
                            final Long[] sorted = (Long[]) ackEliciting.stream().toArray(new LongArrayFactory());
                            final List<byte[]> ranges = new ArrayList<>();
                            long lastPackNum = 0;
                            // total size of the encoded additional ack ranges
                            int lastPackNumTotal = 0;
                            int count = 0;
                            long start = 0;
                            long end = 0;
                            // walk from the largest packet number down, merging consecutive numbers into ranges
                            for (int i = sorted.length - 1; i >= 0; i--) {
                                final long largest = sorted[i];
                                long spanSize = largest;
                                while (true) {
                                    int nextIdx = i - 1;
                                    if (nextIdx >= 0 && sorted[nextIdx].longValue() == spanSize - 1) {
                                        spanSize = sorted[nextIdx];
                                        i = nextIdx;
                                    } else {
                                        break;
                                    }
                                }

                                // For received numbers {1, 2, 3, 7, 8, 10}, the first run is 10
                                // alone (start 10, end 10). Next, 8..7 gives gap 10 - 8 - 2 = 0
                                // and length 1. Then 3..1 gives gap 7 - 3 - 2 = 2 and length 2.
                                // Each gap is the count of missing numbers minus one: 9 here, then
                                // 4 to 6.
                                if (count == 0) {
                                    start = largest;
                                    end = spanSize;
                                } else {
                                    int lastSpanSize = (int) (lastPackNum - largest - 2);
                                    final long thisSpanSize = largest - spanSize;
                                    var bb = ByteBuffer.allocate(VarInt.encodedLength(thisSpanSize) + VarInt.encodedLength(lastSpanSize));
                                    VarInt.writeVarInt(lastSpanSize, bb);
                                    VarInt.writeVarInt(thisSpanSize, bb);

                                    final byte[] a = bb.array();
                                    lastPackNumTotal += a.length;
                                    ranges.add(a);
                                }
                                count++;
                                lastPackNum = spanSize;
                            }

                            // Milliseconds become microseconds and are then divided by 8, so a 4
                            // ms delay is encoded as 500.
                            final long delayEncoding = longDelay * 1000L / 8L;
                            final long lastSpanSize = start - end;
                            // The capacity adds up the type byte, the largest number, the delay,
                            // the range count, the first range's length and the encoded gap and
                            // length pairs, so the buffer is filled exactly.
                            final int prefixSize = VarInt.encodedLength(start) + 1;
                            final int prefixCap = VarInt.encodedLength(delayEncoding) + prefixSize;
                            final int prefixFinal = VarInt.encodedLength(ranges.size()) + prefixCap;
                            final int capacity = VarInt.encodedLength(lastSpanSize) + prefixFinal + lastPackNumTotal;

                            var bb = ByteBuffer.allocate(capacity);

                            // Written order: type byte 2, largest acknowledged, delay, count of
                            // further ranges, first range length, then each gap and length pair.
                            // For the example above that is 10, the delay, 2, 0, (0, 1), (2, 2).
                            bb.put((byte) 2);
                            VarInt.writeVarInt(start, bb);
                            VarInt.writeVarInt(delayEncoding, bb);

                            VarInt.writeVarInt(ranges.size(), bb);
                            VarInt.writeVarInt(lastSpanSize, bb);

                            for (final byte[] b : ranges) {
                                bb.put(b);
                            }

                            ackFrame = new EncodedFrame(FrameType.AckFrame, bb.array());
                            // Only an ACK that fits in rem is committed. The full number list is
                            // stored under this packet number in sentAcks, the alarm returns to -1
                            // and the App counter to zero. If the ACK does not fit, or nothing has
                            // been received, this space builds no packet in this pass and the
                            // alarm stays set.
                            if (packetBuilder.projectedSize(ackFrame.data.length) <= rem) {
                                ((ConcurrentSkipListMap) numberSpace.sentAcks).put(packetBuilder.packetNumber, sorted);
                                curDelay.set(-1);
                                ((AtomicInteger) numberSpace.unackedCount).set(0);
                            } else {
                                ackFrame = null;
                            }
                        } else {
                            ackFrame = null;
                        }

                        if (ackFrame == null) {
                            break build;
                        }
                        packetBuilder.addFrame(ackFrame, Callbacks.FRAME_CALLBACK, Callbacks.FRAME_CALLBACK);
                    }

                    // The frame queue holds a priority deque of whole frame arrays and an ordinary
                    // deque of send requests. A non-empty array at the head of the priority deque
                    // claims this packet ahead of any queued request.
                    final PreferenceDao pref = (PreferenceDao) send.frameQueue;
                    final EncodedFrame[] firstAddress = (EncodedFrame[]) ((Deque) pref.second).peekFirst();
                    if (firstAddress != null && firstAddress.length > 0) {
                        EncodedFrame[] pathFrames = pref.pollPriority();
                        int frameSize = 0;
                        for (final EncodedFrame f : pathFrames) {
                            frameSize += f.data.length;
                        }

                        final int pathSize = packetBuilder.projectedSize(frameSize);
                        // If those frames do not fit, a lone PING goes in their place. If even the
                        // PING does not fit, no packet is built for this space.
                        if (pathSize > rem) {
                            final EncodedFrame f = EncodedFrame.PING;
                            final int pingSize = packetBuilder.projectedSize(f.data.length);
                            if (pingSize > rem) {
                                break build;
                            }
                            pathFrames = new EncodedFrame[] { f };
                        }
                        for (final EncodedFrame f : pathFrames) {
                            packetBuilder.addFrame(f, Callbacks.FRAME_CALLBACK, Callbacks.FRAME_CALLBACK);
                        }
                        SendState.prepare(packetBuilder);
                        final Packet packet = SendState.build((QuicVersion) send.version, packetBuilder);
                        bundle = new PacketBundle(packet, Callbacks.PACKET_CALLBACK, Callbacks.PACKET_CALLBACK);
                    } else {
                        // Queued requests fill the packet. remSize starts at the builder's
                        // overhead for what it already holds, projectedSize(1000) minus 1000. Each
                        // round offers the room left to the first request whose minSize fits it.
                        // Example: minRem 1200 and overhead 30 leave 1170; a 400-byte frame then
                        // leaves 770 for the next round.
                        final Deque<SendRequest> queuedFrames = (Deque) pref.first;
                        if (!queuedFrames.isEmpty()) {
                            int remSize = packetBuilder.projectedSize(1000) - 1000;
                            while (remSize < minRem) {
                                SendRequest pkt = null;
                                final int roomLeft = minRem - remSize;
                                if (roomLeft >= 1) {
                                    final Iterator<SendRequest> iter = queuedFrames.iterator();
                                    while (iter.hasNext()) {
                                        final SendRequest next = iter.next();
                                        if (next.minSize() > roomLeft) {
                                            continue;
                                        }
                                        iter.remove();
                                        pkt = next;
                                        break;
                                    }
                                }
                                if (pkt == null) {
                                    break;
                                }
                                // The request is already out of the queue. A supplier returning
                                // null uses it up without adding a frame, and a frame larger than
                                // roomLeft raises IllegalStateException.
                                final EncodedFrame f = (EncodedFrame) pkt.frameSupplier().apply(roomLeft);
                                if (f != null) {
                                    if (f.data.length > roomLeft) {
                                        throw new IllegalStateException("supplier does not produce frame of right (max) size: "
                                            + f.data.length + " > " + roomLeft
                                            + " frame: " + f);
                                    }
                                    remSize = remSize + f.data.length;
                                    packetBuilder.addFrame(f, pkt.lossCallback(), pkt.ackCallback());
                                }
                            }
                        }

                        // Reaching here with a non-empty priority deque means its head is an empty
                        // array. If nothing else was added, that entry is polled and a PING is
                        // sent instead.
                        final boolean usePathChallenge = !((Deque) pref.second).isEmpty();
                        final List builtFrames = packetBuilder.frames;
                        if (usePathChallenge && builtFrames.isEmpty()) {
                            pref.pollPriority();
                            packetBuilder.addFrame(EncodedFrame.PING, Callbacks.FRAME_CALLBACK, Callbacks.FRAME_CALLBACK);
                        }
                        // An empty packet hands its packet number back, so the next built packet
                        // reuses it.
                        if (builtFrames.isEmpty()) {
                            send.nextPacketNumber--;
                        } else {
                            SendState.prepare(packetBuilder);
                            final Packet packet = SendState.build((QuicVersion) send.version, packetBuilder);

                            final List lossList = packetBuilder.lossCallbacks;
                            // Each frame must have exactly one loss callback and one ack callback.
                            // Each list is then combined into a single callback for the packet.
                            if (packet.getFrames().length != lossList.size()) {
                                throw new IllegalStateException();
                            }
                            final CombinedCallback combinedLoss = new CombinedCallback(lossList);
                            final List ackList = packetBuilder.ackCallbacks;
                            if (packet.getFrames().length != ackList.size()) {
                                throw new IllegalStateException();
                            }
                            final CombinedCallback combinedAck = new CombinedCallback(ackList);

                            bundle = new PacketBundle(packet, combinedLoss, combinedAck);
                        }
                    }
                }

                if (bundle != null) {
                    sendPackets.add(bundle);
                    final int pktLen = bundle.packet.getSize();
                    totalLen += pktLen;
                    prevRem = prevRem - pktLen;
                }

                if (prevRem < minSize && 1232 - totalLen < minSize) {
                    break;
                }
            }

            if (!sendPackets.isEmpty()) {
                for (final PacketBundle bundle : sendPackets) {
                    final Packet pkt = bundle.packet;
                    // A packet whose space has lost its keys since the packet was built is skipped
                    // and not sent.
                    final PacketKeys cipher = this.getKeys(pkt.getPacketType());
                    if (cipher == null) {
                        continue;
                    }
                    // Each packet is protected with its space's keys and sent as its own datagram
                    // to remoteAddress, with the send time taken just before.
                    final byte[] encoded = pkt.protect(cipher);
                    final int size = encoded.length;
                    final DatagramPacket dg = new DatagramPacket(encoded, size, remoteAddress.getAddress(), remoteAddress.getPort());
                    final long timestamp = System.currentTimeMillis();

                    this.socket.send(dg);
                    this.bytesSent.addAndGet(size);
                    final int packetLength = encoded.length;
                    final Packet pn = bundle.packet;
                    final EncodedFrame[] frames = pn.getFrames();

                    // ack-eliciting frames and padding count towards bytes in flight
                    boolean ackEliciting = false;
                    for (final EncodedFrame z : frames) {
                        if (switch (z.frameType) {
                            case PaddingFrame, AckFrame, ConnectionCloseFrame -> false;
                            default -> true;
                        } || z.frameType == FrameType.PaddingFrame) {
                            ackEliciting = true;
                            break;
                        }
                    }

                    if (ackEliciting) {
                        final SentPacket sentPacket = new SentPacket(pn, timestamp, packetLength, bundle.lossCallback, bundle.ackCallback);
                        // bytesInFlight grows by the encoded length before the detector check. A
                        // discarded detector does not record the packet.
                        this.bytesInFlight.addAndGet(packetLength);
                        final LossDetector space = this.lossDetectors[pn.getPacketType().ordinal()];
                        if (!space.discarded) {
                            // Only packets that count in flight raise the ack-eliciting counter
                            // and the last send time, matching the decrement made when an ACK
                            // covers them.
                            if (Packet.countsInFlight(pn)) {
                                space.ackElicitingInFlight.incrementAndGet();
                                space.lastAckElicitingSent = timestamp;
                            }
                            space.sentPackets.put(pn.getPacketNumber(), sentPacket);
                        }
                        this.updateLossTimer();
                    }
                    final Packet s = bundle.packet;
                    if (this.timerArmed.get() && Packet.countsInFlight(s)) {
                        this.lastActivityTime.set(timestamp);
                    }
                }
            }
        } while (!sendPackets.isEmpty());
    }

    /**
     * Only the call that finds timerArmed clear does anything. It records the arming time and sets
     * probeTimeout to the larger of nextValue and three probe timeouts. With no RTT samples,
     * initialRtt 100 and maxAckDelay 25, three timeouts are 675 ms, so a request of 30000 keeps
     * 30000 and a request of 500 becomes 675.
     */
    public final void scheduleTimer(final long nextValue) {
        if (!this.timerArmed.getAndSet(true)) {
            this.lastActivityTime.set(System.currentTimeMillis());
            final AtomicLong expire = this.probeTimeout;
            final int smoothed = this.smoothedRtt.get();
            final int timeout = smoothed == -1 ? this.initialRtt : smoothed;
            final int variance = this.rttVariance.get();
            final int timerExpireDuration = (variance == -1 ? this.initialRtt / 4 : variance) * 4 + timeout + this.maxAckDelay;
            final long calculateNextTimeout = Long.max(nextValue, timerExpireDuration * 3L);
            expire.set(calculateNextTimeout);
        }
    }

    public abstract int getConnectionIdLength();

    /**
     * Final teardown, run immediately for an Initial-level close and otherwise after the close or
     * drain delay. It marks the connection terminated, discards every space, drops all six key
     * sets and the queued and received crypto data, and applies StateCallback(3) to each stream
     * before the stream map is emptied.
     */
    public void finishClose() {
        this.terminated = true;
        this.senderThread.interrupt();
        for (final PacketSpace l : PacketSpace.ALL) {
            this.discardSpace(l);
        }
        this.clientHandshakeKeys.set(null);
        this.serverHandshakeKeys.set(null);
        this.clientInitialKeys.set(null);
        this.serverInitialKeys.set(null);
        this.clientAppKeys.set(null);
        this.serverAppKeys.set(null);
        for (final PacketSpace l : PacketSpace.ALL) {
            final CryptoState ms = this.cryptoStates[l.ordinal()];
            ms.queuedFrames.clear();
            ms.receivedData.clear();
        }
        this.streams.values().forEach(new StateCallback(3));
        this.streams.clear();
        this.connectionState.set(ConnectionState.Closed);
        // onClosed is cleared after it runs, so a second finishClose does not call it again.
        final Consumer l = this.onClosed;
        if (l != null) {
            l.accept(this);
            this.onClosed = null;
        }
        // This map is also attributes, and it is cleared only after onClosed, so the callback can
        // still read the connection's attributes.
        this.pendingWrites.clear();
    }
}
