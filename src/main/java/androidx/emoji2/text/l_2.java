package androidx.emoji2.text;

/** Runnables by kind over three values; the node's kinds (relay renewal, lite messages) are not in the build yet. */
public final class l_2 implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public l_2(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("kind " + kind);
    }
}
