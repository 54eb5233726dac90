/*
 * Keeps two sets of QUIC connection ids: the ones this endpoint issues (connectionIds) and the
 * ones the peer hands over (activeConnectionIdSet). Incoming NEW_CONNECTION_ID and
 * RETIRE_CONNECTION_ID frames change entry states, where 1 marks a new id, 2 the id in use and 4 a
 * retired one. Protocol errors are not thrown; they are passed as TransportException to
 * errorHandler. Outgoing frames are built by hand in byte buffers and queued on sender, each with
 * a CallbackConsumer bound to this manager and a mode number that differs per frame kind. Retiring
 * an own id can call issueConnectionId, so the number of live own ids is topped up toward
 * activeConnectionIdLimit.
 */
package quic.connection;

import codec.MessageCodec;
import app.net.EventConsumer;
import registry.ConnectionIdSet;
import app.security.CertificateMatcher;
import work.store.PreferenceDao;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class ConnectionIdManager {
    /**
     * peerConnectionIdLimit holds this same AtomicInteger, so a change made through either name
     * shows through the other. The value caps how many own ids may be active before a retirement
     * or a reset token leads to issuing another.
     */
    public final AtomicInteger activeConnectionIdLimit;
    public final int maxPeerConnectionIds;
    public final PreferenceDao sender;
    public final RandomConnectionId connectionIds;
    public final int connectionIdLength;
    /**
     * resetToken and currentId are the same array, the one connectionIds.initialId() returned
     * during construction.
     */
    public final byte[] resetToken;
    public final Consumer errorHandler;
    public final byte[] initialConnectionId;
    /**
     * Null when the local id is zero-length; in that case onNewConnectionId rejects every
     * NEW_CONNECTION_ID frame with PROTOCOL_VIOLATION.
     */
    public final PeerConnectionIds activeConnectionIdSet;
    public final byte[] localConnectionId;
    public final ConnectionIdCallback idCallback;
    public final byte[] originalDestinationConnectionId;
    public final AtomicInteger peerConnectionIdLimit;
    public final byte[] currentId;

    public ConnectionIdManager(byte[] connectionId, byte[] initialConnectionId, ConnectionIdCallback idCallback, PreferenceDao content, ConsumerAdapter errorHandler) {
        this.activeConnectionIdLimit = new AtomicInteger(4);
        this.peerConnectionIdLimit = this.activeConnectionIdLimit;
        this.initialConnectionId = initialConnectionId;
        this.originalDestinationConnectionId = initialConnectionId;
        this.connectionIdLength = 8;
        this.maxPeerConnectionIds = 4;
        this.idCallback = idCallback;
        this.sender = content;
        this.errorHandler = errorHandler;
        this.connectionIds = new RandomConnectionId();
        this.resetToken = this.connectionIds.initialId();
        this.currentId = this.resetToken;
        // A null or empty connectionId means zero-length ids are in use. No peer id set is kept,
        // and the local id becomes MessageCodec.EMPTY.
        if (connectionId == null || connectionId.length == 0) {
            this.activeConnectionIdSet = null;
            this.localConnectionId = MessageCodec.EMPTY;
        } else {
            this.activeConnectionIdSet = new PeerConnectionIds(connectionId);
            this.localConnectionId = connectionId;
        }
    }

    public ConnectionIdManager(PreferenceDao content, EventConsumer errorHandler) {
        this.activeConnectionIdLimit = new AtomicInteger(4);
        this.peerConnectionIdLimit = this.activeConnectionIdLimit;
        this.maxPeerConnectionIds = 4;
        this.sender = content;
        this.connectionIds = new RandomConnectionId();
        this.connectionIdLength = 8;
        this.resetToken = this.connectionIds.initialId();
        this.currentId = this.resetToken;
        this.errorHandler = errorHandler;
        // When no id is supplied, one random 8-byte id from SecureRandom serves as the initial id,
        // the original destination id, the local id and the first entry of the peer set.
        final byte[] connectionId = new byte[8];
        new SecureRandom().nextBytes(connectionId);
        this.initialConnectionId = connectionId;
        this.originalDestinationConnectionId = connectionId;
        this.activeConnectionIdSet = new PeerConnectionIds(connectionId);
        this.localConnectionId = this.initialConnectionId;
        this.idCallback = new CertificateMatcher();
    }

    /**
     * Queues a frame that is already encoded on the given manager's sender, with a callback in
     * mode 3 and Callbacks.NONE as priority.
     */
    public static void send(ConnectionIdManager connectionIdManager, EncodedFrame datagram) {
        CallbackConsumer callback = new CallbackConsumer(connectionIdManager, 3);
        StateCallback priority = Callbacks.NONE;
        connectionIdManager.sender.enqueueWithSize(datagram, callback, priority);
    }

    /**
     * Checks run in this order: zero-length ids, a retire-prior-to above the frame's own sequence
     * number, then a known sequence number. A repeat of a known number with the same id adds
     * nothing but still goes through the retire-prior-to pass and the limit check. The same number
     * with a different id ends with PROTOCOL_VIOLATION.
     */
    public final void onNewConnectionId(NewConnectionIdFrame newConnectionIdFrame) {
        Consumer invoke;
        TransportException transportException;
        PeerConnectionIds peerIds = this.activeConnectionIdSet;
        if (peerIds == null) {
            invoke = this.errorHandler;
            transportException = new TransportException(ErrorCode.PROTOCOL_VIOLATION, "new connection id frame not allowed when using zero-length connection ID");
        } else if (newConnectionIdFrame.retirePriorTo > newConnectionIdFrame.sequenceNumber) {
            invoke = this.errorHandler;
            transportException = new TransportException(ErrorCode.FRAME_ENCODING_ERROR, "exceeding active connection id limit");
        } else {
            ConnectionIdEntry connectionIdEntryFind = peerIds.find(newConnectionIdFrame.sequenceNumber);
            if (connectionIdEntryFind == null) {
                PeerConnectionIds holder = this.activeConnectionIdSet;
                int sequenceNumber = newConnectionIdFrame.sequenceNumber;
                byte[] connectionId = newConnectionIdFrame.connectionId;
                byte[] token = newConnectionIdFrame.resetToken;
                boolean active;
                // ids below the retire-prior-to mark are stored as retired right away
                if (sequenceNumber >= holder.retirePriorTo) {
                    ((ConcurrentSkipListSet) holder.entries).add(new ConnectionIdEntry(sequenceNumber, connectionId, token, 1));
                    active = true;
                } else {
                    ((ConcurrentSkipListSet) holder.entries).add(new ConnectionIdEntry(sequenceNumber, connectionId, token, 4));
                    active = false;
                }
                // For example, with the stored mark at 3, a frame with sequence number 2 is added
                // in state 4 and a retire frame for 2 is queued at once.
                if (!active) {
                    sendRetireConnectionId(newConnectionIdFrame.sequenceNumber);
                }
            } else if (!Arrays.equals(connectionIdEntryFind.id, newConnectionIdFrame.connectionId)) {
                invoke = this.errorHandler;
                transportException = new TransportException(ErrorCode.PROTOCOL_VIOLATION, "different cids or same sequence number");
                invoke.accept(transportException);
                return;
            }
            if (newConnectionIdFrame.retirePriorTo > 0) {
                PeerConnectionIds peerIdSet = this.activeConnectionIdSet;
                int i = newConnectionIdFrame.retirePriorTo;
                // The mark is stored before the scan, so later frames with lower sequence numbers
                // are stored as retired on arrival. It never moves back.
                peerIdSet.retirePriorTo = Math.max(peerIdSet.retirePriorTo, i);
                // Sequence numbers are gathered during the scan and handed on only after the
                // replacement id is chosen. Entries already in state 4 are skipped, so each id is
                // reported once even when several frames raise the mark.
                ArrayList arrayList = new ArrayList();
                // Records whether the scan retired the id in state 2. The replacement step then
                // needs at least one entry in state 1, because orElseThrow throws
                // NoSuchElementException when none is left.
                boolean inUseRetired = false;
                for (ConnectionIdEntry connectionIdEntry : (ConcurrentSkipListSet<ConnectionIdEntry>) peerIdSet.entries) {
                    // Example: with the mark at 5 and entries 3 (state 2), 5 and 6 (state 1), only
                    // entry 3 is retired and inUseRetired becomes true.
                    if (connectionIdEntry.sequenceNumber < i) {
                        int i2 = connectionIdEntry.state;
                        if (i2 != 4) {
                            inUseRetired |= i2 == 2;
                            connectionIdEntry.state = 4;
                            arrayList.add(Integer.valueOf(connectionIdEntry.sequenceNumber));
                        }
                    }
                }
                // Only when the id in use was retired does the next new one take its place.
                if (inUseRetired) {
                    ((ConnectionIdEntry) ((ConcurrentSkipListSet) peerIdSet.entries).stream().filter(new StateFilter(1)).findFirst().orElseThrow()).state = 2;
                }
                arrayList.forEach(new CallbackConsumer(this, 0));
            }
            // Runs after the retire pass, so ids this frame retired are already in state 4 when
            // activeCount is taken. More than maxPeerConnectionIds (4) active ids is reported as
            // an error, but the new entry stays stored.
            if (this.activeConnectionIdSet.activeCount() > this.maxPeerConnectionIds) {
                this.errorHandler.accept(new TransportException(ErrorCode.CONNECTION_ID_LIMIT_ERROR, "exceeding active connection id limit"));
            }
            return;
        }
        // Reached only from the first two error branches, which set invoke and transportException
        // without returning.
        invoke.accept(transportException);
    }

    /**
     * destinationConnectionId is compared with the id being retired, and a match is refused as an
     * attempt to retire the current id.
     */
    public final void onRetireConnectionId(RetireConnectionIdFrame retireConnectionIdFrame, byte[] destinationConnectionId) {
        Consumer invoke;
        TransportException transportException;
        int i = retireConnectionIdFrame.sequenceNumber;
        Iterator it = ((ConcurrentSkipListSet<ConnectionIdEntry>) this.connectionIds.entries).iterator();
        // The count starts at 0, so an empty own set gives a highest sequence number of 0, and
        // then only sequence 0 passes the range check.
        int i2 = 0;
        while (it.hasNext()) {
            i2 = Math.max(((ConnectionIdEntry) it.next()).sequenceNumber, i2);
        }
        byte[] secret = null;
        if (i > i2) {
            invoke = this.errorHandler;
            transportException = new TransportException(ErrorCode.PROTOCOL_VIOLATION, "invalid connection ID sequence number");
        }
        else {
            int i3 = retireConnectionIdFrame.sequenceNumber;
            ConnectionIdSet connectionIdSet = this.connectionIds;
            ConnectionIdEntry current = connectionIdSet.find(i3);
            // A sequence number that is in range but absent from the set makes requireNonNull
            // throw NullPointerException instead of reporting a TransportException.
            Objects.requireNonNull(current);
            if (!Arrays.equals(current.id, destinationConnectionId)) {
                int i4 = retireConnectionIdFrame.sequenceNumber;
                ConnectionIdSet ownIds = this.connectionIds;
                ConnectionIdEntry connectionIdEntryFind = ownIds.find(i4);
                if (connectionIdEntryFind != null) {
                    int i5 = connectionIdEntryFind.state;
                    // Retiring an entry that is already retired leaves secret null. Repeated
                    // frames then trigger neither onConnectionIdRetired nor a new id.
                    if ((i5 != 4 ? 1 : 0) != 0) {
                        connectionIdEntryFind.state = 4;
                        secret = connectionIdEntryFind.id;
                    }
                }
                if (secret != null) {
                    this.idCallback.onConnectionIdRetired(secret);
                    // Example: with the limit at 4 and three ids still active after this
                    // retirement, one replacement id is issued; with four active, none is.
                    if (ownIds.activeCount() < this.activeConnectionIdLimit.get()) {
                        issueConnectionId();
                        return;
                    }
                    return;
                }
                return;
            }
            invoke = this.errorHandler;
            transportException = new TransportException(ErrorCode.PROTOCOL_VIOLATION, "cannot retire current connection ID");
        }
        invoke.accept(transportException);
    }

    /**
     * A token equal to connectionIds.initialId() changes nothing. Any other token makes three
     * passes over the own entries with the filters and callbacks shown. A new id is issued only
     * when the middle pass finds a match and fewer than activeConnectionIdLimit ids are active.
     */
    public final void onResetToken(byte[] token) {
        ConnectionIdSet cIdSet = this.connectionIds;
        boolean tokensEqual = Arrays.equals(cIdSet.initialId(), token);
        boolean anyMatch = false;
        if (!tokensEqual) {
            Collection collection = (ConcurrentSkipListSet) cIdSet.entries;
            collection.stream().filter(new CertificateFilter(0, cIdSet)).forEach(new StateCallback(1));
            anyMatch = collection.stream().filter(new BytesPredicate(1, token)).anyMatch(new StateFilter(2));
            collection.stream().filter(new BytesPredicate(2, token)).forEach(new StateCallback(2));
        }
        if (anyMatch && cIdSet.activeCount() < this.activeConnectionIdLimit.get()) {
            issueConnectionId();
        }
    }

    /**
     * The new sequence number is one above the highest stored, so sequences 0, 1 and 2 lead to 3,
     * and an empty set leads to 1. The entry is stored in state 1 with no reset token. idCallback
     * hears of it before the frame is queued, and the frame always carries a retire-prior-to of 0.
     */
    public final void issueConnectionId() {
        ConnectionIdSet cIdSet = this.connectionIds;
        int connectionIdLength = this.connectionIdLength;
        Iterator it = ((ConcurrentSkipListSet<ConnectionIdEntry>) cIdSet.entries).iterator();
        int next = 0;
        while (it.hasNext()) {
            next = Math.max(((ConnectionIdEntry) it.next()).sequenceNumber, next);
        }
        int sequenceNumber = next + 1;
        byte[] connectionId = new byte[connectionIdLength];
        new SecureRandom().nextBytes(connectionId);
        ConnectionIdEntry extra = new ConnectionIdEntry(sequenceNumber, connectionId, null, 1);
        ((ConcurrentSkipListSet) cIdSet.entries).add(extra);
        this.idCallback.onConnectionIdIssued(this.connectionIds.currentId(), extra.id);
        PreferenceDao content = this.sender;
        byte[] id = extra.id;
        byte[] token = new byte[16];
        EncodedFrame.RANDOM.nextBytes(token);
        // sequenceSize counts the single type byte as well as the sequence varint. Adding the one
        // length byte makes the allocation equal to the bytes written, so array() returns exactly
        // the frame.
        int sequenceSize = VarInt.encodedLength(sequenceNumber) + 1;
        // frame type 0x18, sequence number, retire prior to, length, id, reset token
        ByteBuffer buffer = ByteBuffer.allocate(VarInt.encodedLength(0) + sequenceSize + 1 + id.length + 16);
        buffer.put((byte) 24);
        VarInt.writeVarInt(sequenceNumber, buffer);
        VarInt.writeVarInt(0, buffer);
        // The id length fits in one byte, which holds for the fixed 8-byte ids made here.
        buffer.put((byte) id.length);
        buffer.put(id);
        buffer.put(token);
        FrameType frameType = FrameType.NewConnectionIdFrame;
        byte[] payload = buffer.array();
        content.enqueueWithSize(new EncodedFrame(frameType, payload), new CallbackConsumer(this, 1), Callbacks.NONE);
    }

    /**
     * Unboxing the Integer throws NullPointerException on null. The buffer is sized to the type
     * byte plus the sequence varint, so nothing trails the frame.
     */
    public final void sendRetireConnectionId(Integer sequenceNumber) {
        int iIntValue = sequenceNumber;
        EncodedFrame defaultFrame = EncodedFrame.DEFAULT;
        // frame type 0x19 followed by the sequence number
        ByteBuffer buffer = ByteBuffer.allocate(VarInt.encodedLength(iIntValue) + 1);
        buffer.put((byte) 25);
        VarInt.writeVarInt(iIntValue, buffer);
        EncodedFrame frame = new EncodedFrame(FrameType.RetireConnectionIdFrame, buffer.array());
        CallbackConsumer callback = new CallbackConsumer(this, 2);
        StateCallback priority = Callbacks.NONE;
        this.sender.enqueueWithSize(frame, callback, priority);
    }
}
