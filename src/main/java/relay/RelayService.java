package relay;

import codec.MessageCodec;
import quic.connection.Stream;
import relay.proto.MessageType;
import relay.proto.RelayMessage;
import relay.proto.RelayMessageBuilder;
import relay.proto.StatusCode;

/** The relay's replies. */
public final class RelayService {
    /** Answers with a STATUS message and ends the stream. */
    public static void sendStatus(Stream stream, StatusCode status) {
        RelayMessageBuilder builder = (RelayMessageBuilder) RelayMessage.getDefaultInstance().newBuilderForType();
        builder.setType(MessageType.STATUS);
        builder.setStatus(status);
        stream.receiveData(true, MessageCodec.encode(builder.build().toByteArray()));
    }
}
