/*
 * Holds a peer's key bytes and converts them to and from the identity multihash form. toBytes
 * wraps the bytes in a PublicKey message tagged Ed25519 and prefixes it with code 0 and its
 * length. fromMultihash reverses that, or accepts a sha2-256 digest. equals and hashCode go by
 * byte contents, and toString prints the multihash through TextCodec.
 */
package libp2p;

import java.util.Arrays;

import app.security.DefaultInstance;
import app.security.ProtoMessage;
import app.security.Protocol;
import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.Multihash;
import protobuf.ParseException;
import util.TextCodec;

/** A peer's id: its raw 32-byte Ed25519 public key (or, for a sha2-256 id, the digest). */
public final class PeerId implements java.io.Serializable {
    /** Fixed, so that envelopes pushed or pulled by earlier builds still read. */
    private static final long serialVersionUID = 9451506724716797L;

    /**
     * Kept by reference: the caller's array is stored, not copied.
     */
    public final byte[] bytes;

    public PeerId(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The identity multihash of the protobuf PublicKey {Ed25519, bytes}. */
    public static byte[] toBytes(PeerId peerId) {
        DefaultInstance builder = (DefaultInstance) ProtoMessage.defaultInstance.newBuilder();
        builder.setType(Protocol.Ed25519);
        builder.setData(ByteString.copyFrom(peerId.bytes));
        byte[] key = builder.build().toByteArray();
        // Byte 0 stays 0, the identity code, and byte 1 is the length as one byte, so a 36-byte
        // key gives 00 24 followed by the key; the length byte is a valid varint only below 128.
        byte[] multihash = new byte[2 + key.length];
        multihash[1] = (byte) key.length;
        System.arraycopy(key, 0, multihash, 2, key.length);
        return multihash;
    }

    /** Code 0: an inlined PublicKey; code 18: a 32-byte sha2-256 digest. */
    public static PeerId fromMultihash(Multihash multihash) {
        try {
            // Reads the code and the length as varints; the digest is exactly as long as the
            // length read.
            int code = multihash.readVarint();
            byte[] digest = multihash.readBytes(multihash.readVarint());
            // Any other code, or code 18 with a digest that is not 32 bytes long, falls through to
            // the exception below.
            if (code == 18 && digest.length == 32) {
                return new PeerId(digest);
            } else if (code == 0) {
                ProtoMessage key = (ProtoMessage) GeneratedMessage.parseFrom(ProtoMessage.defaultInstance, digest);
                // Only Ed25519 keys are accepted; other key types also fall through to the
                // IllegalArgumentException.
                if (Protocol.forNumber(key.protocol_) == Protocol.Ed25519) {
                    return new PeerId(key.data_.toByteArray());
                }
            }
            throw new IllegalArgumentException("not supported multihash");
        } catch (ParseException e) {
            // Parse errors are rethrown as IllegalArgumentException, so callers see one unchecked
            // failure type.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PeerId other && Arrays.equals(bytes, other.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        // Encodes toBytes even for an id built from a sha2-256 digest, which wraps those digest
        // bytes as an Ed25519 key.
        return TextCodec.encode(toBytes(this));
    }
}
