/*
 * Converts between bytes and Base58 text by treating the bytes as one unsigned big-endian integer
 * and writing it in base 58. Leading zero bytes map one-to-one to leading '1' characters, which a
 * plain integer conversion would otherwise lose.
 */
package util;

import java.math.BigInteger;

/** Base58 (the bitcoin alphabet), the text form of peer ids. */
public final class TextCodec {
    static final String ALPHABET = new String(encoding.Base58.alphabet);
    static final BigInteger BASE = BigInteger.valueOf(58);

    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // Digits come out least significant first, and the builder is reversed at the end to put
        // them in order. Empty input or all-zero input produces no digits here.
        for (BigInteger n = new BigInteger(1, data); n.signum() > 0; n = n.divide(BASE)) {
            sb.append(ALPHABET.charAt(n.mod(BASE).intValue()));
        }
        // each leading zero byte is a leading '1'
        for (int i = 0; i < data.length && data[i] == 0; i++) {
            // These are appended before the reverse, so after it they sit at the front. For the
            // bytes [0, 0, 5], this gives "11" followed by the digit for 5.
            sb.append('1');
        }
        return sb.reverse().toString();
    }

    public static byte[] decode(String text) {
        BigInteger n = BigInteger.ZERO;
        int zeros = 0;
        // The run of leading '1's is counted separately, because those characters add nothing to
        // the integer's value.
        while (zeros < text.length() && text.charAt(zeros) == '1') {
            zeros++;
        }
        for (int i = 0; i < text.length(); i++) {
            int digit = ALPHABET.indexOf(text.charAt(i));
            // Any character outside the alphabet rejects the whole text with an
            // IllegalArgumentException.
            if (digit < 0) {
                throw new IllegalArgumentException("not base58: " + text);
            }
            n = n.multiply(BASE).add(BigInteger.valueOf(digit));
        }
        // toByteArray is signed, so a value whose top bit is set gets an extra 0x00 in front; for
        // example 128 becomes [0x00, 0x80]. That byte is skipped below. A zero value yields no
        // magnitude bytes at all.
        byte[] magnitude = n.signum() == 0 ? new byte[0] : n.toByteArray();
        int skip = magnitude.length > 0 && magnitude[0] == 0 ? 1 : 0;
        byte[] result = new byte[zeros + magnitude.length - skip];
        // The magnitude is copied after the zero prefix; the new array already holds zeros there.
        // Empty text gives an empty array.
        System.arraycopy(magnitude, skip, result, zeros, magnitude.length - skip);
        return result;
    }
}
