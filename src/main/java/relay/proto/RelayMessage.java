/*
 * Encodes and decodes the relay hop message through GeneratedMessage. writeTo emits the set fields
 * in field-number order, skipping null messages and a zero status, and mergeField reads one tagged
 * field per call. Absent message fields read as their default instances, so the has methods tell
 * an absent field from an empty one. Code outside the package sets fields through
 * RelayMessageBuilder.
 */
package relay.proto;

import protobuf.GeneratedMessage;
import protobuf.MethodToInvoke;
import protobuf.Multihash;
import protobuf.Packet;
import protobuf.ParseException;

/**
 * The circuit relay v2 HopMessage: Type type = 1, Peer peer = 2 (the destination), Reservation
 * reservation = 3, Limit limit = 4, Status status = 5. Bit 0 of bitField tells that type is set;
 * a null message field is not set.
 */
public final class RelayMessage extends GeneratedMessage {
    public static final RelayMessage DEFAULT_INSTANCE = registerDefaultInstance(RelayMessage.class, new RelayMessage());

    /**
     * Only bit 0 is used, and it marks type, because RESERVE is 0 and must still be written when
     * set.
     */
    public int bitField;
    public int type;
    public PeerInfo peer;
    public Reservation reservation;
    public Limit limit;
    public int status;

    public static RelayMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public MessageType getType() {
        // Unknown type numbers come back as UNRECOGNIZED.
        return MessageType.forNumber(type);
    }

    void setType(MessageType type) {
        this.type = type.getNumber();
        bitField |= 1;
    }

    public boolean hasDestination() {
        return peer != null;
    }

    public PeerInfo getDestination() {
        // Callers that must tell an absent destination from an empty one check hasDestination
        // first.
        return peer == null ? PeerInfo.DEFAULT_INSTANCE : peer;
    }

    void setDestination(PeerInfo peer) {
        this.peer = peer;
    }

    public boolean hasReservation() {
        return reservation != null;
    }

    public Reservation getReservation() {
        // An absent reservation reads as the empty default; hasReservation tells the two apart.
        return reservation == null ? Reservation.DEFAULT_INSTANCE : reservation;
    }

    void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }

    public boolean hasLimit() {
        return limit != null;
    }

    public Limit getLimit() {
        // An absent limit reads as the default with both fields at zero; hasLimit tells the two
        // apart.
        return limit == null ? Limit.DEFAULT_INSTANCE : limit;
    }

    void setLimit(Limit limit) {
        this.limit = limit;
    }

    public StatusCode getStatus() {
        return StatusCode.forNumber(status);
    }

    void setStatus(StatusCode status) {
        // getNumber throws for UNRECOGNIZED, and a status whose number is 0 is then left out by
        // writeTo.
        this.status = status.getNumber();
    }

    @Override
    public Object dynamicMethod(MethodToInvoke method, GeneratedMessage argument) {
        return switch (method) {
            case NEW_MUTABLE_INSTANCE -> new RelayMessage();
            case NEW_BUILDER -> new RelayMessageBuilder();
            default -> super.dynamicMethod(method, argument);
        };
    }

    @Override
    protected void writeTo(Packet out) {
        // Type is written whenever its bit is set, even when it is 0.
        if ((bitField & 1) != 0) {
            out.writeInt32(1, type);
        }
        if (peer != null) {
            out.writeMessage(2, peer);
        }
        if (reservation != null) {
            out.writeMessage(3, reservation);
        }
        if (limit != null) {
            out.writeMessage(4, limit);
        }
        if (status != 0) {
            out.writeInt32(5, status);
        }
    }

    @Override
    protected boolean mergeField(int tag, Multihash in) throws ParseException {
        switch (tag) {
            // A tag is the field number times 8 plus the wire type: 8 and 40 are the varint fields
            // 1 and 5, while 18, 26 and 34 are the length-delimited message fields 2, 3 and 4.
            case 8 -> {
                type = in.readVarint();
                bitField |= 1;
            }
            // A repeated message field replaces the earlier value rather than merging into it.
            case 18 -> peer = (PeerInfo) in.readMessage(PeerInfo.DEFAULT_INSTANCE);
            case 26 -> reservation = (Reservation) in.readMessage(Reservation.DEFAULT_INSTANCE);
            case 34 -> limit = (Limit) in.readMessage(Limit.DEFAULT_INSTANCE);
            case 40 -> status = in.readVarint();
            default -> {
                // false tells the caller that the tag was not consumed.
                return false;
            }
        }
        return true;
    }
}
