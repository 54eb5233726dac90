/*
 * Maps each relay status to its wire number, in both directions, with UNRECOGNIZED as the result
 * for any number that has no named value.
 */
package relay.proto;

/**
 * The status of a circuit relay v2 HopMessage or StopMessage.
 */
public enum StatusCode {
    UNUSED(0),
    OK(100),
    RESERVATION_REFUSED(200),
    RESOURCE_LIMIT_EXCEEDED(201),
    PERMISSION_DENIED(202),
    CONNECTION_FAILED(203),
    NO_RESERVATION(204),
    MALFORMED_MESSAGE(400),
    UNEXPECTED_MESSAGE(401),
    UNRECOGNIZED(-1);

    private final int number;

    StatusCode(int number) {
        this.number = number;
    }

    public int getNumber() {
        // UNRECOGNIZED holds only the sentinel -1, so it has no wire number to give back.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return number;
    }

    // UNRECOGNIZED for a number that is not a value
    public static StatusCode forNumber(int number) {
        // A linear scan over values(). forNumber(300) finds no match and returns UNRECOGNIZED, and
        // forNumber(-1) also returns UNRECOGNIZED because -1 is its stored number.
        for (StatusCode code : values()) {
            if (code.number == number) {
                return code;
            }
        }
        return UNRECOGNIZED;
    }
}
