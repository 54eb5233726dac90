package dag;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.MethodToInvoke;
import protobuf.Multihash;
import protobuf.Packet;
import protobuf.ParseException;

/**
 * The dag-pb PBLink: bytes Hash = 1 (the child's cid), string Name = 2, uint64 Tsize = 3. A null
 * field is not set.
 */
public final class DagLink extends GeneratedMessage {
    public static final DagLink defaultInstance = registerDefaultInstance(DagLink.class, new DagLink());

    public ByteString hash;
    public String name;
    public Long size;

    @Override
    public Object dynamicMethod(MethodToInvoke method, GeneratedMessage argument) {
        return switch (method) {
            case NEW_MUTABLE_INSTANCE -> new DagLink();
            case NEW_BUILDER -> new DagLinkBuilder();
            default -> super.dynamicMethod(method, argument);
        };
    }

    @Override
    protected void writeTo(Packet out) {
        if (hash != null) {
            out.writeBytes(1, hash);
        }
        if (name != null) {
            out.writeString(2, name);
        }
        if (size != null) {
            out.writeUInt64(3, size);
        }
    }

    @Override
    protected boolean mergeField(int tag, Multihash in) throws ParseException {
        switch (tag) {
            case 10 -> hash = in.readByteString();
            case 18 -> name = in.readString();
            case 24 -> size = in.readVarint64();
            default -> {
                return false;
            }
        }
        return true;
    }
}
