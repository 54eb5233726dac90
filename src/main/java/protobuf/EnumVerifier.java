/*
 * A single-method contract; each implementation decides which numbers it accepts.
 */
package protobuf;

/**
 * Tells whether a number read for a closed enum field is one of its values.
 */
public interface EnumVerifier {
    boolean isInRange(int number);
}
