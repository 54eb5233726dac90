/*
 * Builds a stream listener by mode, ignoring its argument: mode 0 gives a dispatching listener
 * over the context's dispatch registry, and any other mode a closing listener over the relay
 * registry with a relay handler.
 */
package app.net;

import protocol.HandlerRegistry;

import app.service.ConnectionEvents;

import java.util.function.Function;

import quic.connection.ClosingStreamListener;
import quic.connection.DispatchingStreamListener;
import quic.connection.ProtocolSelector;
import quic.connection.RelayHandler;

public final class ServiceFunction implements Function {
    public final int mode;
    public final ConnectionEvents context;

    public ServiceFunction(ConnectionEvents context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final Object apply(Object obj) {
        switch (mode) {
            default:
                HandlerRegistry handler = context.relayRegistry;
                // The same registry instance goes to both the listener and its inner handler.
                return new ClosingStreamListener(handler, new RelayHandler(handler, 1));
            case 0:
                HandlerRegistry handler2 = context.dispatchRegistry;
                return new DispatchingStreamListener(handler2, new ProtocolSelector(handler2));
        }
    }
}
