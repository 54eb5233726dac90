/*
 * Ignores the type: schemaFor returns MessageSerializer.INSTANCE for any class.
 */
package protobuf;

/**
 * Hands out the serializer for a message class; one serializer serves them all.
 */
public final class SchemaRegistry {
    public static final SchemaRegistry INSTANCE = new SchemaRegistry();

    public MessageSerializer schemaFor(Class<?> type) {
        return MessageSerializer.INSTANCE;
    }
}
