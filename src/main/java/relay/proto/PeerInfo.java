/*
 * Encodes and decodes the relay peer message, which carries only the peer id bytes. The id starts
 * as the empty ByteString, writeTo leaves an empty id out and mergeField reads it from tag 10, so
 * an empty id reads back the same as an absent one.
 */
package relay.proto;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.MethodToInvoke;
import protobuf.Multihash;
import protobuf.Packet;
import protobuf.ParseException;

/**
 * The circuit relay v2 Peer: bytes id = 1 (the peer id's multihash).
 */
public final class PeerInfo extends GeneratedMessage {
    public static final PeerInfo DEFAULT_INSTANCE = registerDefaultInstance(PeerInfo.class, new PeerInfo());

    /**
     * Starting at EMPTY lets getId and writeTo use the id without a null check.
     */
    public ByteString id = ByteString.EMPTY;

    public static PeerInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public ByteString getId() {
        return id;
    }

    void setId(ByteString id) {
        this.id = id;
    }

    @Override
    public Object dynamicMethod(MethodToInvoke method, GeneratedMessage argument) {
        return switch (method) {
            case NEW_MUTABLE_INSTANCE -> new PeerInfo();
            case NEW_BUILDER -> new PeerInfoBuilder();
            default -> super.dynamicMethod(method, argument);
        };
    }

    @Override
    protected void writeTo(Packet out) {
        if (!id.isEmpty()) {
            out.writeBytes(1, id);
        }
    }

    @Override
    protected boolean mergeField(int tag, Multihash in) throws ParseException {
        // Tag 10 is field 1 with the length-delimited wire type; any other tag is left to the
        // caller.
        if (tag != 10) {
            return false;
        }
        // A repeated id field replaces the earlier one.
        id = in.readByteString();
        return true;
    }
}
