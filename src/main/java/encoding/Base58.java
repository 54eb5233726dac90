/*
 * Holds the Base58 digit set as a char array, with zeroChar bound to its first character.
 */
package encoding;

/** The Base58 alphabet of peer ids; a leading zero byte is written as zeroChar. */
public final class Base58 {
    public static final char[] alphabet = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray();
    public static final char zeroChar = alphabet[0];
}
