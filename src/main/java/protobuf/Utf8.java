/*
 * Measures and checks UTF-8 encodings. encodedLength counts the bytes a string needs without
 * encoding it, and isValidUtf8 hands byte ranges to a processor chosen once when the class loads.
 */
package protobuf;

public abstract class Utf8 {

    public static final Utf8Processor processor;

    public static int encodedLength(String sequence) {
        int utf16Length = sequence.length();
        int utf8Length = utf16Length;
        int i = 0;

        // Leading ASCII characters cost one byte each, already counted in utf8Length.
        while (i < utf16Length && sequence.charAt(i) < 128) {
            i++;
        }

        while (true) {
            if (i >= utf16Length) break;
            char c = sequence.charAt(i);
            if (c < 2048) {
                // Shift binds looser than minus, so this adds 1 only for c above 127; "aé€" counts
                // 3 + 1 + 2 = 6.
                utf8Length += 127 - c >>> 31;
                i++;
            } else {
                int j = sequence.length();

                while (i < j) {
                    char num = sequence.charAt(i);
                    int temp;
                    if (num < 2048) {
                        temp = 127 - num >>> 31;
                    } else {
                        temp = 2;
                        if (Character.MIN_SURROGATE <= num && num <= Character.MAX_SURROGATE) {
                            int cp = Character.codePointAt(sequence, i);
                            if (cp < Character.MIN_SUPPLEMENTARY_CODE_POINT) {
                                // A lone surrogate has no UTF-8 form, so it is rejected with its
                                // index.
                                throw new UnpairedSurrogateException(i, j);
                            }
                            // A valid pair skips its low half and adds 2 in total, giving 4 bytes
                            // for two chars.
                            ++i;
                        }
                    }
                    utf8Length += temp;
                    ++i;

                }
                break;
            }
        }
        // A total below the char count means the int overflowed; adding 2^32 reports the true
        // length.
        if (utf8Length < utf16Length) throw new IllegalArgumentException("UTF-8 length does not fit in int: " + (utf8Length + 4294967296L));
        return utf8Length;
    }

    public static int partialTwoByte(int b1, int b2) {
        if (b1 > -12 || b2 > -65) return -1;
        // Shift binds tighter than XOR, so this is b1 ^ (b2 << 8).
        return b1 ^ b2 << 8;
    }

    public static int partialThreeByte(int b1, int b2, int b3) {
        if (b1 > -12 || b2 > -65 || b3 > -65) return -1;
        return b1 ^ b2 << 8 ^ b3 << 16;
    }

    public static boolean isValidUtf8(byte[] b, int index, int limit) {
        // Only a zero result counts as valid; any other value from the processor means false.
        return processor.partialIsValidUtf8(index, limit, b) == 0;
    }

    static {
        final boolean hasArrayOperations = UnsafeUtil.HAS_UNSAFE_ARRAY_OPERATIONS;
        // The processor built with 1 is chosen only when both unsafe array and ByteBuffer
        // operations exist and the code is not running on an Android device.
        if (hasArrayOperations && UnsafeUtil.HAS_UNSAFE_BYTEBUFFER_OPERATIONS && !Android.isOnAndroidDevice()) {
            processor = new Utf8Processor(1);
        } else {
            processor = new Utf8Processor(0);
        }
    }

}
