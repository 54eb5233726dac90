package protobuf;

/**
 * A repeated float field.
 */
public interface FloatList {
}
