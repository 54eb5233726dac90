/*
 * Encodes and decodes a DHT peer record. writeTo emits the id only when it is non-empty, then
 * every address in list order. mergeField reads the same two fields back, appending each address
 * as it arrives.
 */
package dht;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.MethodToInvoke;
import protobuf.Multihash;
import protobuf.MutableList;
import protobuf.Packet;
import protobuf.ParseException;
import protobuf.ProtoList;

/**
 * A peer in a DHT message: bytes id = 1 (its multihash), repeated bytes addrs = 2 (multiaddrs).
 */
public final class Peer extends GeneratedMessage {
    public static final Peer DEFAULT_INSTANCE = registerDefaultInstance(Peer.class, new Peer());

    public ByteString id = ByteString.EMPTY;
    public ProtoList<ByteString> addrs = MutableList.empty();

    @Override
    public Object dynamicMethod(MethodToInvoke method, GeneratedMessage argument) {
        return switch (method) {
            // These two operations give fresh objects; every other operation goes to the base
            // class.
            case NEW_MUTABLE_INSTANCE -> new Peer();
            case NEW_BUILDER -> new PeerBuilder();
            default -> super.dynamicMethod(method, argument);
        };
    }

    @Override
    protected void writeTo(Packet out) {
        if (!id.isEmpty()) {
            out.writeBytes(1, id);
        }
        for (ByteString addr : addrs) {
            out.writeBytes(2, addr);
        }
    }

    @Override
    protected boolean mergeField(int tag, Multihash in) throws ParseException {
        switch (tag) {
            // Tag 10 is field 1 with wire type 2 (1 << 3 | 2); tag 18 is field 2, also
            // length-delimited, and adds one address per occurrence.
            case 10 -> id = in.readByteString();
            case 18 -> addrs = append(addrs, in.readByteString());
            // Returning false reports the tag as not handled by this message.
            default -> {
                return false;
            }
        }
        return true;
    }
}
