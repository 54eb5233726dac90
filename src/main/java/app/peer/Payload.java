/*
 * Holds the payload bytes as given, without copying, and builds the byte string an envelope
 * signature covers.
 */
package app.peer;

import java.io.Serializable;

import codec.MessageCodec;

/** The data a signed envelope carries (and a pull request names). */
public final class Payload implements Serializable {
    public final byte[] data;

    public Payload(byte[] data) {
        this.data = data;
    }

    /** The bytes an envelope's signature covers: the payload type, then the data, each length-prefixed. */
    public static byte[] encode(Payload payload, byte[] payloadType) {
        // For example, type bytes T and data D give encode(T) followed by encode(D).
        return MessageCodec.concat(MessageCodec.encode(payloadType), MessageCodec.encode(payload.data));
    }
}
