/*
 * Runs one of a few fixed state changes on the object passed in, chosen by kind: kinds 1 and 2 set
 * a ConnectionIdEntry's state to 3 and to 2, and kind 3 finishes a Stream.
 */
package quic.connection;

import java.util.function.Consumer;

/**
 * Small callbacks by kind: 1 marks a connection id entry used, 2 marks it in use, 3 terminates a
 * stream; 0 and 4 (datagrams nobody asked for) do nothing.
 */
public final class StateCallback implements Consumer<Object> {
    public final int kind;

    public StateCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object o) {
        switch (kind) {
            // The cast throws ClassCastException when the argument is not of the expected type.
            case 1 -> ((ConnectionIdEntry) o).state = 3;
            case 2 -> ((ConnectionIdEntry) o).state = 2;
            case 3 -> ((Stream) o).finish();
            default -> { }
        }
    }
}
