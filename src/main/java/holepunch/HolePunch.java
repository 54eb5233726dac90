/*
 * Encodes and decodes a DCUtR message. type is written only when bit 0 of bitField is set, and
 * reading a type sets that bit, so a received type of 0 is still written when the message is
 * encoded again. Addresses are kept and written in arrival order.
 */
package holepunch;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.MethodToInvoke;
import protobuf.Multihash;
import protobuf.MutableList;
import protobuf.Packet;
import protobuf.ParseException;
import protobuf.ProtoList;

/**
 * The hole punch (DCUtR) message: Type type = 1 (see HolePunchType), repeated bytes ObsAddrs = 2.
 * Bit 0 of bitField tells that type is set.
 */
public final class HolePunch extends GeneratedMessage {
    public static final HolePunch DEFAULT_INSTANCE = registerDefaultInstance(HolePunch.class, new HolePunch());

    /**
     * Bit 0 marks type as present, telling a received 0 apart from an unset field.
     */
    public int bitField;
    public int type;
    public ProtoList<ByteString> addrs = MutableList.empty();

    @Override
    public Object dynamicMethod(MethodToInvoke method, GeneratedMessage argument) {
        return switch (method) {
            case NEW_MUTABLE_INSTANCE -> new HolePunch();
            case NEW_BUILDER -> new HolePunchBuilder();
            default -> super.dynamicMethod(method, argument);
        };
    }

    @Override
    protected void writeTo(Packet out) {
        if ((bitField & 1) != 0) {
            out.writeInt32(1, type);
        }
        for (ByteString addr : addrs) {
            out.writeBytes(2, addr);
        }
    }

    @Override
    protected boolean mergeField(int tag, Multihash in) throws ParseException {
        switch (tag) {
            // Tag 8 is field 1 as a varint; tag 18 is field 2, length-delimited, and appends one
            // address per occurrence.
            case 8 -> {
                type = in.readVarint();
                bitField |= 1;
            }
            case 18 -> addrs = append(addrs, in.readByteString());
            default -> {
                return false;
            }
        }
        return true;
    }
}
