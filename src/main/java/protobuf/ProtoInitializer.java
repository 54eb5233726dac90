/*
 * Loading this class runs the protobuf runtime setup once.
 */
package protobuf;

public final class ProtoInitializer {

    static {
        ProtoRuntime.initialize();
    }
}
