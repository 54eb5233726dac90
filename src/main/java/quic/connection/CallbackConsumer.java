package quic.connection;

import java.util.function.Consumer;

/**
 * kind 0 expects an Integer id for sendRetireConnectionId. Every other kind casts to EncodedFrame
 * and sends it. An argument of the wrong type throws ClassCastException.
 */
public final class CallbackConsumer implements Consumer {
    public final ConnectionIdManager target;
    public final int kind;

    public CallbackConsumer(ConnectionIdManager target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object o) {
        switch (kind) {
            case 0: {
                target.sendRetireConnectionId((Integer) o);
                break;
            }
            case 1: {
                ConnectionIdManager.send(target, (EncodedFrame) o);
                break;
            }
            case 2: {
                ConnectionIdManager.send(target, (EncodedFrame) o);
                break;
            }
            default: {
                ConnectionIdManager.send(target, (EncodedFrame) o);
                break;
            }
        }
    }
}
