/*
 * The only member is toByteArray, which GeneratedMessage implements through a Packet.
 */
package protobuf;

/**
 * A protocol message that can write itself in the protobuf wire format.
 */
public interface MessageLite {
    byte[] toByteArray();
}
