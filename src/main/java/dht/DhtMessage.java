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
 * The Kademlia DHT message: MessageType type = 1, bytes key = 2, repeated Peer closerPeers = 8.
 */
public final class DhtMessage extends GeneratedMessage {
    public static final DhtMessage DEFAULT_INSTANCE = registerDefaultInstance(DhtMessage.class, new DhtMessage());

    public int type;
    public ByteString key = ByteString.EMPTY;
    public ProtoList<Peer> closerPeers = MutableList.empty();

    @Override
    public Object dynamicMethod(MethodToInvoke method, GeneratedMessage argument) {
        return switch (method) {
            case NEW_MUTABLE_INSTANCE -> new DhtMessage();
            case NEW_BUILDER -> new DhtMessageBuilder();
            default -> super.dynamicMethod(method, argument);
        };
    }

    @Override
    protected void writeTo(Packet out) {
        if (type != 0) {
            out.writeInt32(1, type);
        }
        if (!key.isEmpty()) {
            out.writeBytes(2, key);
        }
        for (Peer peer : closerPeers) {
            out.writeMessage(8, peer);
        }
    }

    @Override
    protected boolean mergeField(int tag, Multihash in) throws ParseException {
        switch (tag) {
            case 8 -> type = in.readVarint();
            case 18 -> key = in.readByteString();
            case 66 -> closerPeers = append(closerPeers, (Peer) in.readMessage(Peer.DEFAULT_INSTANCE));
            default -> {
                return false;
            }
        }
        return true;
    }
}
