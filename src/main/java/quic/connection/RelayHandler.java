/*
 * In mode 0, a stream already paired through its "STREAM" RelayState has bytes counted, the
 * ConnectHandler's time and data limits checked, and each frame forwarded to the paired stream.
 * Both streams are reset when a limit is hit or forwarding fails. On an unpaired stream the bytes
 * are parsed as a ConnectMessage, which completes the handler's future. Other modes pass the
 * message to a new thread.
 */
package quic.connection;

import static relay.RelayHandler.sendStatus;

import java.util.Objects;

import codec.MessageCodec;
import base.AbstractFrame;
import config.RelayLimits;
import protobuf.MessageParser;
import relay.ConnectHandler;
import relay.proto.ConnectMessage;
import relay.proto.StatusCode;
import relay.RelayState;

public final class RelayHandler extends FrameHandler {
    public final int mode;
    public final AbstractFrame relay;

    public RelayHandler(AbstractFrame relay, int mode) {
        this.mode = mode;
        this.relay = relay;
    }

    @Override
    public final void onMessage(Stream stream, byte[] frame) {
        switch (mode) {
            case 0: {
                if (frame.length <= 0 || FrameHandler.shouldIgnore(frame)) {
                    return;
                }
                ConnectHandler self = (ConnectHandler) this.relay;
                if (stream.hasAttribute("STREAM")) {
                    var relayed = (RelayState) stream.getAttribute("STREAM");
                    Objects.requireNonNull(relayed, "Relayed is not defined");
                    //increment byte counter
                    relayed.forwardedBytes += frame.length;
                    RelayLimits limits = self.limits;
                    // A duration of 0 turns the time limit off; otherwise the duration is taken in
                    // seconds and scaled to milliseconds against createdAt.
                    boolean durationLimitExceeded = limits.duration == 0 ? false :
                            System.currentTimeMillis() > relayed.createdAt + limits.duration * 1000L;
                    //if limit is exceeded
                    boolean byteLimitExceeded = durationLimitExceeded ? true : (limits.data == 0L ? false :
                            relayed.forwardedBytes >= limits.data);

                    var streamedStream = relayed.stream;
                    long statusCode;
                    if (byteLimitExceeded) {
                        // limit is exceeded
                        statusCode = 205L;
                    } else {
                        // 204 is set first, so a failure while forwarding falls through to a reset
                        // with 204, while a successful forward returns before that.
                        statusCode = 204L;
                        try {
                            Objects.requireNonNull(streamedStream);
                            streamedStream.receiveData(false, MessageCodec.encode(frame));
                            return;
                        } catch (Throwable error) {
                            // forwarding failed, both streams are reset below
                        }
                    }
                    stream.sendReset(statusCode);
                    streamedStream.sendReset(statusCode);
                } else {
                    try {
                        ConnectMessage signulItem = (ConnectMessage) MessageParser.parse(
                                ConnectMessage.DEFAULT_INSTANCE,
                                frame
                        );
                        // If parsing fails, the reply is MALFORMED_MESSAGE and the future stays
                        // incomplete.
                        self.future.complete(signulItem);
                    } catch (Throwable throwable) {
                        sendStatus(stream, StatusCode.MALFORMED_MESSAGE);
                    }
                }
                break;
            }
            default: {
                Thread thread = new Thread(new androidx.emoji2.text.l_2(this, frame, stream, 7));
                thread.start();
                break;
            }
        }

    }
}
