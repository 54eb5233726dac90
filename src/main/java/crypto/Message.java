package crypto;

/** A request for a token, naming the version it is for. */
public final class Message {
    public final Version version;

    public Message(Version version) {
        this.version = version;
    }
}
