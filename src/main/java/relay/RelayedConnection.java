/*
 * An immutable pair of a stream and the ConnectMessage received on it, both set once in the
 * constructor.
 */
package relay;

import quic.connection.Stream;
import relay.proto.ConnectMessage;

/** The relay's stream to a reserved peer's stop protocol, with the peer's answer to CONNECT. */
public final class RelayedConnection {
    public final Stream stream;
    public final ConnectMessage response;

    public RelayedConnection(Stream stream, ConnectMessage response) {
        this.stream = stream;
        this.response = response;
    }
}
