/*
 * Turns a ByteString into text for a double-quoted protobuf text field. Named control characters,
 * the backslash and both quotes get backslash escapes, other printable ASCII is copied, and every
 * remaining byte becomes a three-digit octal escape.
 */
package text;

import protobuf.ByteString;

/**
 * Escapes bytes the way the protobuf text format writes them inside double quotes.
 */
public final class TextEscaper {

    public static String escapeBytes(ByteString input) {
        // The capacity is only a starting size; escaped bytes take two or four characters, so the
        // builder grows as needed.
        StringBuilder builder = new StringBuilder(input.size());
        for (int i = 0; i < input.size(); i++) {
            byte b = input.byteAt(i);
            // The named escapes are tested before the printable range, so the printable characters
            // backslash, single quote and double quote are still escaped.
            switch (b) {
                case 0x07 -> builder.append("\\a");
                case '\b' -> builder.append("\\b");
                case '\f' -> builder.append("\\f");
                case '\n' -> builder.append("\\n");
                case '\r' -> builder.append("\\r");
                case '\t' -> builder.append("\\t");
                case 0x0b -> builder.append("\\v");
                case '\\' -> builder.append("\\\\");
                case '\'' -> builder.append("\\'");
                case '"' -> builder.append("\\\"");
                default -> {
                    // Bytes are signed, so 0x80 to 0xFF arrive negative and fail this test, as
                    // does 0x7f; they take the octal branch.
                    if (b >= 0x20 && b <= 0x7e) {
                        builder.append((char) b);
                    } else {
                        // three octal digits
                        builder.append('\\').append((char) ('0' + ((b >>> 6) & 3)))
                                .append((char) ('0' + ((b >>> 3) & 7))).append((char) ('0' + (b & 7)));
                    }
                }
            }
        }
        return builder.toString();
    }
}
