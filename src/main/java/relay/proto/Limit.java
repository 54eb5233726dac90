/*
 * Encodes and decodes the relay limit message. writeTo emits only non-zero fields and mergeField
 * reads one tagged field per call, so a zero duration or data limit reads back the same as an
 * absent one. dynamicMethod returns LimitBuilder for builders, and the default instance has both
 * fields at zero.
 */
package relay.proto;

import protobuf.GeneratedMessage;
import protobuf.MethodToInvoke;
import protobuf.Multihash;
import protobuf.Packet;
import protobuf.ParseException;

/**
 * The circuit relay v2 Limit: uint32 duration = 1 (seconds), uint64 data = 2 (bytes).
 */
public final class Limit extends GeneratedMessage {
    public static final Limit DEFAULT_INSTANCE = registerDefaultInstance(Limit.class, new Limit());

    public int duration;
    public long data;

    public static Limit getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public int getDuration() {
        return duration;
    }

    void setDuration(int duration) {
        this.duration = duration;
    }

    public long getData() {
        return data;
    }

    void setData(long data) {
        this.data = data;
    }

    @Override
    public Object dynamicMethod(MethodToInvoke method, GeneratedMessage argument) {
        return switch (method) {
            case NEW_MUTABLE_INSTANCE -> new Limit();
            case NEW_BUILDER -> new LimitBuilder();
            default -> super.dynamicMethod(method, argument);
        };
    }

    @Override
    protected void writeTo(Packet out) {
        // A value of 0 is left out of the encoding.
        if (duration != 0) {
            out.writeUInt32(1, duration);
        }
        if (data != 0) {
            out.writeUInt64(2, data);
        }
    }

    @Override
    protected boolean mergeField(int tag, Multihash in) throws ParseException {
        switch (tag) {
            // Tag 8 is field 1 and tag 16 is field 2, both varints; data is read as a 64-bit
            // varint to keep its full range.
            case 8 -> duration = in.readVarint();
            case 16 -> data = in.readVarint64();
            default -> {
                // Unknown tags are left to the caller.
                return false;
            }
        }
        return true;
    }
}
