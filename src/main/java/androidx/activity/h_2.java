package androidx.activity;

/** The shared outline helpers of the desugared records. */
public final class h_2 {

    /** Appends the record's simple name and the given text. */
    public static void t(Class<?> type, StringBuilder builder, String text) {
        builder.append(type.getSimpleName());
        builder.append(text);
    }
}
