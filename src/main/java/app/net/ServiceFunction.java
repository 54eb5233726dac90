package app.net;

import protocol.HandlerRegistry;

import app.service.ConnectionEvents;

import java.util.function.Function;

import quic.connection.ClosingStreamListener;
import quic.connection.DispatchingStreamListener;
import quic.connection.ProtocolSelector;
import quic.connection.RelayHandler;
import quic.connection.Stream;

public final class ServiceFunction implements Function {
    public final int mode;
    public final ConnectionEvents context;

    public ServiceFunction(ConnectionEvents cm, int i) {
        this.mode = i;
        this.context = cm;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.mode;
        ConnectionEvents cm = this.context;
        switch (i) {
            default:
                Stream stream = (Stream) obj;
                HandlerRegistry handler = cm.relayRegistry;
                return new ClosingStreamListener(handler, new RelayHandler(handler, 1));
            case 0:
                Stream stream2 = (Stream) obj;
                HandlerRegistry handler2 = cm.dispatchRegistry;
                return new DispatchingStreamListener(handler2, new ProtocolSelector(handler2));
        }
    }
}
