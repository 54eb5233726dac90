package protobuf;

/**
 * Describes the fields of a message class.
 */
public interface MessageInfo {
}
