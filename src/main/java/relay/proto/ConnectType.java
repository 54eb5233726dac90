/*
 * Maps stop message type numbers to enum values and back. UNRECOGNIZED stands for any number read
 * from the wire that has no value, and it has no number that can be written.
 */
package relay.proto;

/**
 * The type of a circuit relay v2 StopMessage.
 */
public enum ConnectType {
    CONNECT(0),
    STATUS(1),
    UNRECOGNIZED(-1);

    private final int number;

    ConnectType(int number) {
        this.number = number;
    }

    public int getNumber() {
        if (this == UNRECOGNIZED) {
            // Asking for UNRECOGNIZED's number throws, so a message can never be written with it.
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return number;
    }

    // UNRECOGNIZED for a number that is not a value
    public static ConnectType forNumber(int number) {
        // A linear scan over the values; -1 also lands on UNRECOGNIZED, the same result as an
        // unknown number.
        for (ConnectType type : values()) {
            if (type.number == number) {
                return type;
            }
        }
        return UNRECOGNIZED;
    }
}
