/*
 * Encodes and decodes the relay stop message through GeneratedMessage. writeTo emits the set
 * fields in field-number order, and mergeField reads one tagged field per call, so a message is
 * filled by repeated calls. dynamicMethod supplies fresh instances and builders, and the default
 * instance stands for any absent message.
 */
package relay.proto;

import protobuf.GeneratedMessage;
import protobuf.MethodToInvoke;
import protobuf.Multihash;
import protobuf.Packet;
import protobuf.ParseException;

/**
 * The circuit relay v2 StopMessage: Type type = 1, Peer peer = 2, Status status = 4. Bit 0 of
 * bitField tells that type is set; a null peer is not set, a status of 0 is not written.
 */
public final class ConnectMessage extends GeneratedMessage {
    public static final ConnectMessage DEFAULT_INSTANCE = registerDefaultInstance(ConnectMessage.class, new ConnectMessage());

    /**
     * Whether type is set is kept apart from its value because CONNECT is 0, which could not
     * otherwise be told apart from unset.
     */
    public int bitField;
    public int type;
    public PeerInfo peer;
    public int status;

    public static ConnectMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public ConnectType getType() {
        // A number with no enum value maps to UNRECOGNIZED rather than failing.
        return ConnectType.forNumber(type);
    }

    void setType(ConnectType type) {
        // getNumber throws for UNRECOGNIZED, so that value can't be set.
        this.type = type.getNumber();
        bitField |= 1;
    }

    public boolean hasPeer() {
        return peer != null;
    }

    public PeerInfo getPeer() {
        // An absent peer reads as the empty default, so callers check hasPeer to tell the two
        // apart.
        return peer == null ? PeerInfo.DEFAULT_INSTANCE : peer;
    }

    void setPeer(PeerInfo peer) {
        this.peer = peer;
    }

    public StatusCode getStatus() {
        return StatusCode.forNumber(status);
    }

    @Override
    public Object dynamicMethod(MethodToInvoke method, GeneratedMessage argument) {
        return switch (method) {
            case NEW_MUTABLE_INSTANCE -> new ConnectMessage();
            case NEW_BUILDER -> new ConnectBuilder();
            default -> super.dynamicMethod(method, argument);
        };
    }

    @Override
    protected void writeTo(Packet out) {
        if ((bitField & 1) != 0) {
            // Type is written whenever its bit is set, even when it is 0, so a CONNECT type
            // survives a round trip.
            out.writeInt32(1, type);
        }
        if (peer != null) {
            out.writeMessage(2, peer);
        }
        // A status of 0 is never written, and a missing status reads back as 0.
        if (status != 0) {
            out.writeInt32(4, status);
        }
    }

    @Override
    protected boolean mergeField(int tag, Multihash in) throws ParseException {
        switch (tag) {
            // A tag is the field number times 8 plus the wire type: 8 is field 1 as a varint, 18
            // is field 2 length-delimited and 32 is field 4 as a varint.
            case 8 -> {
                type = in.readVarint();
                bitField |= 1;
            }
            // A second peer field replaces the first rather than merging with it.
            case 18 -> peer = (PeerInfo) in.readMessage(PeerInfo.DEFAULT_INSTANCE);
            case 32 -> status = in.readVarint();
            default -> {
                // false tells the caller that the tag was not consumed.
                return false;
            }
        }
        return true;
    }
}
