/*
 * Declares one method that returns an object's encoded bytes.
 */
package quic.connection.codec;

/** Something that encodes itself to its wire bytes. */
public interface Encodable {
    byte[] encode();
}
