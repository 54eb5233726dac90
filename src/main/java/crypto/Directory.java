package crypto;

/** A loaded directory and its key. */
public final class Directory {
    public final Key key;

    public Directory(Key key) {
        this.key = key;
    }
}
