/*
 * Maps hop message type numbers to enum values and back, with UNRECOGNIZED for numbers read from
 * the wire that match no value. RESERVE is 0, so a message tracks whether the type is set apart
 * from its value.
 */
package relay.proto;

/**
 * The type of a circuit relay v2 HopMessage.
 */
public enum MessageType {
    RESERVE(0),
    CONNECT(1),
    STATUS(2),
    UNRECOGNIZED(-1);

    private final int number;

    MessageType(int number) {
        this.number = number;
    }

    public int getNumber() {
        // Asking for UNRECOGNIZED's number throws, so it can't be set on a message.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return number;
    }

    // UNRECOGNIZED for a number that is not a value
    public static MessageType forNumber(int number) {
        // A linear scan over values(); -1 also yields UNRECOGNIZED.
        for (MessageType type : values()) {
            if (type.number == number) {
                return type;
            }
        }
        return UNRECOGNIZED;
    }
}
