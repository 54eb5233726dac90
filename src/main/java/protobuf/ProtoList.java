package protobuf;

import java.util.List;

/**
 * The value of a repeated field.
 */
public interface ProtoList<E> extends List<E> {
}
