/*
 * Holds the two fields of a key message and answers the GeneratedMessage runtime. A static block
 * builds and registers one shared default instance; dynamicMethod returns the object for each
 * operation, chosen by the ordinal of the MethodToInvoke; writeTo and mergeField encode and decode
 * the fields, with bitField0_ recording which are set.
 */
package app.security;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.LiteralByteString;
import protobuf.MessageParser;
import protobuf.MethodToInvoke;
import protobuf.Multihash;
import protobuf.Packet;
import protobuf.ParseException;
import protobuf.RawMessageInfo;

/**
 * The libp2p PublicKey message: required KeyType Type = 1 (see Protocol), required bytes Data = 2.
 */
public final class ProtoMessage extends GeneratedMessage {

    public static final ProtoMessage defaultInstance;
    public static volatile MessageParser parser = null;

    static {
        ProtoMessage message = new ProtoMessage();
        defaultInstance = message;
        GeneratedMessage.registerDefaultInstance(ProtoMessage.class, message);
    }

    /**
     * Starts at 2; case 1 of dynamicMethod replaces it with 1, or 0 when passed null, and case 0
     * returns it.
     */
    public byte memoizedIsInitialized = 2;
    public final LiteralByteString unknownFields = ByteString.EMPTY;
    // bit 0: protocol_ is set, bit 1: data_ is set
    public int bitField0_;
    public int protocol_;
    public ByteString data_ = ByteString.EMPTY;

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, GeneratedMessage generatedMessage) {
        switch (methodToInvoke.ordinal()) {
            case 0:
                return memoizedIsInitialized;
            case 1:
                this.memoizedIsInitialized = (byte) (generatedMessage == null ? 0 : 1);
                return null;
            case 2:
                // The names follow field order, with the enum check listed right after protocol_.
                Object[] objArr = {"bitField0_", "protocol_", EnumVerifier.INSTANCE, "data_"};
                return new RawMessageInfo(defaultInstance, "", objArr);
            case 3:
                return new ProtoMessage();
            case 4:
                return new DefaultInstance();
            case 5:
                return defaultInstance;
            case 6:
                // Double-checked locking: the volatile field is read once without the lock and
                // again inside it, so only one parser is created even when threads race.
                MessageParser protoInitializer = parser;
                if (protoInitializer == null) {
                    synchronized (ProtoMessage.class) {
                        protoInitializer = parser;
                        if (protoInitializer == null) {
                            protoInitializer = new MessageParser();
                            parser = protoInitializer;
                        }
                    }
                }
                return protoInitializer;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean isInitialized() {
        // Both fields are required: bitField0_ of 1 gives 1 & 3 = 1, not 3, so a message with only
        // the type set is not initialized.
        return (bitField0_ & 3) == 3;
    }

    @Override
    protected void writeTo(Packet out) {
        if ((bitField0_ & 1) != 0) {
            out.writeInt32(1, protocol_);
        }
        if ((bitField0_ & 2) != 0) {
            out.writeBytes(2, data_);
        }
    }

    @Override
    protected boolean mergeField(int tag, Multihash in) throws ParseException {
        switch (tag) {
            // Tag 8 is field 1 with wire type 0 (varint) and 18 is field 2 with wire type 2
            // (length-delimited), since tag = field << 3 | type.
            case 8 -> {
                int start = in.position;
                int value = in.readVarint();
                // a key type this side does not know is read again as an unknown field
                if (!EnumVerifier.INSTANCE.isInRange(value)) {
                    // Restoring position leaves the varint unread for the caller.
                    in.position = start;
                    return false;
                }
                // A repeated occurrence of either field overwrites the earlier value.
                protocol_ = value;
                bitField0_ |= 1;
            }
            case 18 -> {
                data_ = in.readByteString();
                bitField0_ |= 2;
            }
            default -> {
                return false;
            }
        }
        return true;
    }
}
