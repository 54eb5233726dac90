/*
 * Maps each Kademlia message type to its wire number and back; UNRECOGNIZED stands for any number
 * outside the table and has no number of its own.
 */
package dht;

/**
 * The type of a Kademlia DHT message.
 */
public enum MessageType {
    PUT_VALUE(0),
    GET_VALUE(1),
    ADD_PROVIDER(2),
    GET_PROVIDERS(3),
    FIND_NODE(4),
    PING(5),
    UNRECOGNIZED(-1);

    private final int number;

    MessageType(int number) {
        this.number = number;
    }

    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return number;
    }

    public int getValue() {
        return getNumber();
    }

    /**
     * Scans values() in order and skips UNRECOGNIZED, so forNumber(-1) returns null rather than
     * that constant, as any unknown number such as 9 also does.
     */
    public static MessageType forNumber(int number) {
        for (MessageType type : values()) {
            if (type.number == number && type != UNRECOGNIZED) {
                return type;
            }
        }
        return null;
    }
}
