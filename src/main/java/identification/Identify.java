/*
 * Encodes and decodes a libp2p identify message. writeTo emits publicKey, protocolVersion and
 * agentVersion only when they are non-null, and every listen address and protocol in list order.
 * mergeField reads them back by wire tag. Field 4 is neither written nor read, so tag 34 falls to
 * the default branch.
 */
package identification;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.MethodToInvoke;
import protobuf.Multihash;
import protobuf.MutableList;
import protobuf.Packet;
import protobuf.ParseException;
import protobuf.ProtoList;

/**
 * The libp2p identify message: bytes publicKey = 1, repeated bytes listenAddrs = 2, repeated
 * string protocols = 3, string protocolVersion = 5, string agentVersion = 6. A null field is
 * not set.
 */
public final class Identify extends GeneratedMessage {
    public static final Identify DEFAULT_INSTANCE = registerDefaultInstance(Identify.class, new Identify());

    public ByteString publicKey;
    public ProtoList<ByteString> listenAddrs = MutableList.empty();
    public ProtoList<String> protocols = MutableList.empty();
    public String protocolVersion;
    public String agentVersion;

    @Override
    public Object dynamicMethod(MethodToInvoke method, GeneratedMessage argument) {
        return switch (method) {
            case NEW_MUTABLE_INSTANCE -> new Identify();
            case NEW_BUILDER -> new IdentifyBuilder();
            default -> super.dynamicMethod(method, argument);
        };
    }

    @Override
    protected void writeTo(Packet out) {
        if (publicKey != null) {
            out.writeBytes(1, publicKey);
        }
        for (ByteString addr : listenAddrs) {
            out.writeBytes(2, addr);
        }
        for (String protocol : protocols) {
            out.writeString(3, protocol);
        }
        if (protocolVersion != null) {
            out.writeString(5, protocolVersion);
        }
        if (agentVersion != null) {
            out.writeString(6, agentVersion);
        }
    }

    @Override
    protected boolean mergeField(int tag, Multihash in) throws ParseException {
        switch (tag) {
            // All tags are field << 3 | 2, length-delimited: 10 is field 1, 18 field 2, 26 field
            // 3, 42 field 5, 50 field 6.
            case 10 -> publicKey = in.readByteString();
            // Repeated fields append one element per tag and keep the list that append returns.
            case 18 -> listenAddrs = append(listenAddrs, in.readByteString());
            case 26 -> protocols = append(protocols, in.readString());
            // A repeated singular tag overwrites the earlier value, so the last one read wins.
            case 42 -> protocolVersion = in.readString();
            case 50 -> agentVersion = in.readString();
            // Unlisted tags, such as those of field 4 or 7, return false to say they were not
            // taken here.
            default -> {
                return false;
            }
        }
        return true;
    }
}
