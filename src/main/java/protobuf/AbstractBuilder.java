package protobuf;

/**
 * Base of every message builder.
 */
public abstract class AbstractBuilder implements Cloneable {
}
