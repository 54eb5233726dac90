/*
 * Walks the bytes once, sorting each lead byte into a two-, three- or four-byte sequence and
 * checking its continuation bytes against the UTF-8 rules. When the input stops mid-sequence, the
 * state built from the bytes seen so far comes back instead of 0.
 */
package protobuf;

/**
 * Checks UTF-8 bytes. Kind 0 is the safe processor, kind 1 the one for runtimes with unsafe array
 * access; both walk the array the same way here.
 */
public final class Utf8Processor {
    public final int kind;

    public Utf8Processor(int kind) {
        this.kind = kind;
    }

    /**
     * Returns 0 when bytes[index..limit) is complete valid UTF-8, -1 when it is malformed, and a
     * non-zero state when it ends inside a multi-byte sequence.
     */
    public int partialIsValidUtf8(int index, int limit, byte[] bytes) {
        while (index < limit) {
            int b1 = bytes[index++];
            if (b1 >= 0) {
                continue;
            }
            // Leads below 0xE0 start two-byte sequences; a stray continuation byte in 0x80..0xBF
            // also lands here.
            if (b1 < (byte) 0xE0) {
                if (index >= limit) {
                    return b1;
                }
                // 0xC0 and 0xC1 would be overlong forms, and a continuation byte must lie in
                // 0x80..0xBF.
                if (b1 < (byte) 0xC2 || bytes[index++] > (byte) 0xBF) {
                    return -1;
                }
            } else if (b1 < (byte) 0xF0) {
                if (index >= limit - 1) {
                    return incomplete(bytes, index, limit);
                }
                int b2 = bytes[index++];
                // no overlong form, no surrogate code point
                if (b2 > (byte) 0xBF || (b1 == (byte) 0xE0 && b2 < (byte) 0xA0)
                        || (b1 == (byte) 0xED && b2 >= (byte) 0xA0) || bytes[index++] > (byte) 0xBF) {
                    return -1;
                }
            } else {
                if (index >= limit - 2) {
                    return incomplete(bytes, index, limit);
                }
                // The check below passes F0 90 (the expression gives 0), rejects F0 8F (gives -1,
                // overlong) and F4 90 (gives 1, above 0x10FFFF), and fails any lead above F4.
                int b2 = bytes[index++];
                // the code point must lie in 0x10000..0x10FFFF
                if (b2 > (byte) 0xBF || (((b1 << 28) + (b2 - (byte) 0x90)) >> 30) != 0
                        || bytes[index++] > (byte) 0xBF || bytes[index++] > (byte) 0xBF) {
                    return -1;
                }
            }
        }
        return 0;
    }

    // The state of a sequence cut off after its lead byte bytes[index - 1].
    private static int incomplete(byte[] bytes, int index, int limit) {
        int b1 = bytes[index - 1];
        switch (limit - index) {
            case 0:
                // Only the lead byte is present; a lead above 0xF4 can never start a valid
                // sequence, so it is malformed, and any other lead is itself the state.
                return b1 > -12 ? -1 : b1;
            case 1:
                return Utf8.partialTwoByte(b1, bytes[index]);
            default:
                // Two bytes remain after the lead, which happens only with a four-byte lead.
                return Utf8.partialThreeByte(b1, bytes[index], bytes[index + 1]);
        }
    }
}
