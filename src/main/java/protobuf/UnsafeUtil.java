/*
 * Both flags are compile-time false, so every check on them sees false.
 */
package protobuf;

/**
 * This runtime does not use sun.misc.Unsafe, so Utf8 takes its safe processor.
 */
public final class UnsafeUtil {
    public static final boolean HAS_UNSAFE_ARRAY_OPERATIONS = false;
    public static final boolean HAS_UNSAFE_BYTEBUFFER_OPERATIONS = false;
}
