/*
 * Encodes and decodes the relay reservation message: an expiry and a repeated list of address byte
 * strings. writeTo writes a non-zero expiry, then each address as its own field 2 entry in list
 * order. mergeField reads one field per call and adds each address entry to the list, and an empty
 * list writes nothing for field 2.
 */
package relay.proto;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.MethodToInvoke;
import protobuf.Multihash;
import protobuf.MutableList;
import protobuf.Packet;
import protobuf.ParseException;
import protobuf.ProtoList;

/**
 * The circuit relay v2 Reservation: uint64 expire = 1 (unix seconds), repeated bytes addrs = 2
 * (the relay's multiaddrs).
 */
public final class Reservation extends GeneratedMessage {
    public static final Reservation DEFAULT_INSTANCE = registerDefaultInstance(Reservation.class, new Reservation());

    public long expire;
    /**
     * The list starts empty rather than null, so writeTo can iterate it without a check.
     */
    public ProtoList<ByteString> addrs = MutableList.empty();

    public static Reservation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public long getExpire() {
        return expire;
    }

    void setExpire(long expire) {
        this.expire = expire;
    }

    @Override
    public Object dynamicMethod(MethodToInvoke method, GeneratedMessage argument) {
        return switch (method) {
            case NEW_MUTABLE_INSTANCE -> new Reservation();
            case NEW_BUILDER -> new ReservationBuilder();
            default -> super.dynamicMethod(method, argument);
        };
    }

    @Override
    protected void writeTo(Packet out) {
        if (expire != 0) {
            // A zero expiry is left out and reads back as 0.
            out.writeUInt64(1, expire);
        }
        for (ByteString addr : addrs) {
            // Each address is written as its own entry, even an empty one.
            out.writeBytes(2, addr);
        }
    }

    @Override
    protected boolean mergeField(int tag, Multihash in) throws ParseException {
        switch (tag) {
            // Tag 8 is field 1 as a 64-bit varint; tag 18 is field 2, length-delimited.
            case 8 -> expire = in.readVarint64();
            // The list is reassigned to what append returns, so each occurrence adds one address.
            case 18 -> addrs = append(addrs, in.readByteString());
            default -> {
                // Unknown tags are left to the caller.
                return false;
            }
        }
        return true;
    }
}
