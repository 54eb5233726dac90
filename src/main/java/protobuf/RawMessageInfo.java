/*
 * Immutable holder of the three values passed in; GeneratedMessage's default builds a new one on
 * every request, with an empty info string and no objects.
 */
package protobuf;

/**
 * The field description a message hands out for BUILD_MESSAGE_INFO: its default instance, the
 * info string and the names of its fields.
 */
public final class RawMessageInfo implements MessageInfo {
    public final GeneratedMessage defaultInstance;
    public final String info;
    public final Object[] objects;

    public RawMessageInfo(GeneratedMessage defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
