/*
 * Asks a relay for a reservation on behalf of the caller. It sends one RESERVE request on a new
 * STOP stream and reads a single reply. The reply must be a STATUS with code OK and must carry a
 * Reservation, otherwise a ConnectException is thrown. A successful reply becomes a
 * ReservationResult holding the connection's remote address, the limits the relay granted and the
 * reservation expiry.
 */
package relay;

import codec.MessageCodec;

import config.RelayLimits;
import libp2p.PeerId;
import protocol.Protocols;
import app.peer.ReservationResult;

import lombok.SneakyThrows;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.ParseException;

import relay.proto.Limit;
import relay.proto.MessageType;
import relay.proto.PeerInfo;
import relay.proto.PeerInfoBuilder;
import relay.proto.RelayMessage;
import relay.proto.RelayMessageBuilder;
import relay.proto.Reservation;
import relay.proto.StatusCode;

import quic.connection.QuicConnectionBase;
import quic.connection.Stream;

import java.net.ConnectException;

public interface ReservationClient {

    /**
     * Lombok's SneakyThrows lets checked exceptions, such as those from sendAndReceive and the
     * ConnectExceptions below, escape without a throws clause.
     */
    @SneakyThrows
    static ReservationResult reserve(QuicConnectionBase connection, PeerId peerId) {

        PeerInfoBuilder peerInfoBuilder = (PeerInfoBuilder)
                PeerInfo.getDefaultInstance().newBuilderForType();
        // peerId must be the caller's own id as the relay sees it, because
        // RelayHandler.handleReserve answers PERMISSION_DENIED when the destination differs from
        // the connection's remote peer.
        peerInfoBuilder.setId(ByteString.copyFrom(PeerId.toBytes(peerId)));
        PeerInfo destination = peerInfoBuilder.build();

        RelayMessageBuilder builder =
                (RelayMessageBuilder)
                        RelayMessage.getDefaultInstance().newBuilderForType();
        builder.setDestination(destination);
        builder.setType(MessageType.RESERVE);
        RelayMessage request = builder.build();

        // The request is prefixed with the NEGOTIATION and STOP protocol ids. One reply is read back from
        // the same stream.
        final Stream stream = connection.createStream(connection, Protocols.STOP.id, null);
        byte[] response = stream.sendAndReceive(
                MessageCodec.encode(request, Protocols.NEGOTIATION, Protocols.STOP));

        try {
            RelayMessage message = (RelayMessage) GeneratedMessage.parseFrom(
                    RelayMessage.getDefaultInstance(), response);

            MessageType messageType;
            switch (message.getType()) {
                case STATUS:
                    messageType = MessageType.STATUS;
                    break;
                case CONNECT:
                    messageType = MessageType.CONNECT;
                    break;
                case RESERVE:
                    messageType = MessageType.RESERVE;
                    break;
                default:
                    // Any type outside the three known ones maps to null, so it fails the STATUS
                    // check below just as CONNECT or RESERVE would.
                    messageType = null;
                    break;
            }
            if (messageType != MessageType.STATUS) {
                throw new ConnectException("NO RESERVATION STATUS");
            }

            StatusCode statusCode;
            switch (message.getStatus()) {

                case OK:
                    statusCode = StatusCode.OK;
                    break;
                case RESERVATION_REFUSED:
                    statusCode = StatusCode.RESERVATION_REFUSED;
                    break;
                case RESOURCE_LIMIT_EXCEEDED:
                    statusCode = StatusCode.RESOURCE_LIMIT_EXCEEDED;
                    break;
                case PERMISSION_DENIED:
                    statusCode = StatusCode.PERMISSION_DENIED;
                    break;
                case CONNECTION_FAILED:
                    statusCode = StatusCode.CONNECTION_FAILED;
                    break;
                case NO_RESERVATION:
                    statusCode = StatusCode.NO_RESERVATION;
                    break;
                case MALFORMED_MESSAGE:
                    statusCode = StatusCode.MALFORMED_MESSAGE;
                    break;
                case UNEXPECTED_MESSAGE:
                    statusCode = StatusCode.UNEXPECTED_MESSAGE;
                    break;
                case UNRECOGNIZED:
                default:
                    statusCode = StatusCode.UNRECOGNIZED;
            }

            // Every code except OK becomes a ConnectException, with the code's name included in
            // the message.
            if (statusCode != StatusCode.OK) {
                throw new ConnectException("RESERVATION STATUS = " + statusCode.toString());
            }

            if (!message.hasReservation()) {
                throw new ConnectException("NO RESERVATION");
            }

            Reservation reservation = message.getReservation();


            // If the reply carries no Limit, both values stay 0, which RelayHandler's forwarding
            // treats as no duration or data cap.
            int duration = 0;
            long dataBytes = 0;

            if (message.hasLimit()) {
                Limit limit = message.getLimit();
                dataBytes = limit.getData();
                duration = limit.getDuration();
            }
            // The RelayLimits constructor takes the duration first and the byte count second.
            RelayLimits limits = new RelayLimits(duration, dataBytes);
            return new ReservationResult(connection.getRemoteAddress(),
                    limits, reservation.getExpire());

        } catch (ParseException exception) {
            // Only a parse failure is mapped to IllegalArgumentException. The ConnectExceptions
            // thrown above are not ParseExceptions, so they propagate unchanged.
            throw new IllegalArgumentException("Invalid buffer exception");
        }
    }

}
