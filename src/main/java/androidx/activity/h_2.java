/*
 * Static helpers used by records and transport code: building a toString prefix, mapping transport
 * parameter places to wire ids, and widening a reset code.
 */
package androidx.activity;

/** The shared outline helpers of the desugared records. */
public final class h_2 {

    /** Appends the record's simple name and the given text. */
    public static void t(Class<?> type, StringBuilder builder, String text) {
        builder.append(type.getSimpleName());
        builder.append(text);
    }

    /**
     * The wire id of a transport parameter, from its 1-based place in RFC order (1 =
     * original_destination_connection_id 0x00 ... 18 = version_information 0x11, 19 =
     * max_datagram_frame_size 0x20).
     */
    public static int g(int parameter) {
        // Places 1 to 18 map to ids 0 to 0x11 by subtracting one, so 5 gives 4; only 19 jumps to
        // 0x20.
        return parameter == 19 ? 0x20 : parameter - 1;
    }

    /** A stream reset code as the long its frame carries. */
    public static long e(int code) {
        return code;
    }

    /** What R8 left of a cast to a type that has no instances here: nothing to do. */
    public static void u(Object value) {
    }
}
