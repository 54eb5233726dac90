/*
 * initialize does nothing, so it can be called at any time.
 */
package protobuf;

public final class ProtoRuntime {

    /**
     * Nothing to set up: each message class registers its default instance when it is loaded.
     */
    public static void initialize() {
    }
}
