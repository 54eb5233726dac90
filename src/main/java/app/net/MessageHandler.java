/*
 * Handles incoming stream data in two modes, each decoding Java-serialized bytes under an
 * allow-list filter. The default mode reads a signed envelope, checks its fields and signature,
 * acknowledges, and passes the verified envelope to the context's consumer. Mode 0 reads a bare
 * payload, lets the context's factory turn it and the remote peer id into an envelope, and replies
 * with that serialized envelope or, when the factory returns null, with the default reply. The
 * lifecycle callbacks other than onData are not served and throw in every mode.
 */
package app.net;

import codec.MessageCodec;
import app.peer.ConnectionBase;
import app.peer.Payload;
import libp2p.PeerId;
import app.peer.SignatureVerifier;
import app.peer.SignedEnvelope;
import protocol.StreamHandler;

import app.service.ConnectionEvents;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Objects;

import quic.connection.Stream;

public final class MessageHandler implements StreamHandler {
    /**
     * Selects the branch in onData; 0 picks the payload path, any other value the envelope path.
     */
    public final int mode;
    public final ConnectionEvents context;

    /**
     * The argument order differs from the field order; mode comes second.
     */
    public MessageHandler(ConnectionEvents context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void onTerminate(Stream stream) {
        // Both branches throw the same error, so calling this lifecycle hook fails whatever the
        // mode.
        switch (this.mode) {
            default:
                throw new IllegalStateException("should never be invoked here");
            case 0:
                throw new IllegalStateException("should never be invoked here");
        }
    }

    @Override
    public final void onClose(Stream stream) {
        switch (this.mode) {
            default:
                throw new IllegalStateException("should never be invoked here");
            case 0:
                throw new IllegalStateException("should never be invoked here");
        }
    }

    @Override
    public final void onStart(Stream stream) {
        switch (this.mode) {
            default:
                throw new IllegalStateException("should never be invoked here");
            case 0:
                throw new IllegalStateException("should never be invoked here");
        }
    }

    @Override
    public final void onData(Stream stream, byte[] data) {
        // Read once up front and shared by both modes as the plain acknowledgement.
        byte[] ack = MessageCodec.DEFAULT_REPLY;
        switch (mode) {
            default: {
                SignedEnvelope envelope;
                try {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                    // The nested try blocks close the object stream and then the byte stream on
                    // both success and failure; a close error is added as suppressed to the first
                    // error rather than replacing it.
                    try {
                        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                        // only the classes of an envelope are read
                        objectInputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                                "app.peer.SignedEnvelope;libp2p.PeerId;app.peer.Payload;!*"));
                        try {
                            // The "!*" entry in the filter rejects any class not named before it,
                            // so data carrying another type fails inside readObject instead of
                            // being built.
                            envelope = (SignedEnvelope) objectInputStream.readObject();
                        } catch (Throwable error) {
                            try {
                                objectInputStream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        objectInputStream.close();
                    } catch (Throwable error) {
                        try {
                            byteArrayInputStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    byteArrayInputStream.close();
                } catch (Throwable error) {
                    // Any decode or close failure, checked or not, leaves onData as an
                    // IllegalStateException carrying the original as its cause.
                    throw new IllegalStateException(error);
                }
                PeerId peerId = envelope.peerId;
                // Each required field is checked before verification, so a missing part fails with
                // its own message instead of deeper inside the verifier.
                Objects.requireNonNull(peerId, "peerId not defined");
                Payload payload = envelope.payload;
                Objects.requireNonNull(payload, "payload not defined");
                byte[] signature = envelope.signature;
                Objects.requireNonNull(signature, "signature not defined");
                // The signed bytes are recomputed by encoding the decoded payload with its payload
                // type, rather than kept from the incoming data.
                new SignatureVerifier(peerId.bytes).verify(Payload.encode(payload, envelope.payloadType), signature);
                SignedEnvelope verified = new SignedEnvelope(peerId, envelope.payloadType, payload, signature);
                // The acknowledgement goes out before the consumer runs, so an exception from the
                // consumer does not stop the reply.
                stream.sendWithTimeout(1, ack);
                context.envelopeConsumer.accept(verified);
                return;
            }
            case 0: {
                Payload payload;
                try {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                    try {
                        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                        // only a payload is read
                        objectInputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("app.peer.Payload;!*"));
                        try {
                            // Same close-and-suppress nesting as the envelope path, with a
                            // narrower filter.
                            payload = (Payload) objectInputStream.readObject();
                        } catch (Throwable error) {
                            try {
                                objectInputStream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        objectInputStream.close();
                    } catch (Throwable error) {
                        try {
                            byteArrayInputStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    byteArrayInputStream.close();
                } catch (Throwable error) {
                    throw new IllegalStateException(error);
                }
                // The remote peer id comes from the stream's connection, not from the received
                // bytes.
                ConnectionBase connectionBase = new ConnectionBase(payload, stream.connection.getRemotePeerId());
                // A null result from the factory means there is no envelope to return, which
                // selects the plain acknowledgement below.
                SignedEnvelope envelope = context.envelopeFactory.apply(connectionBase);
                if (envelope != null) {
                    byte[] byteArray;
                    try {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        try {
                            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                            try {
                                objectOutputStream.writeObject(envelope);
                                byteArray = byteArrayOutputStream.toByteArray();
                            } catch (Throwable error) {
                                try {
                                    objectOutputStream.close();
                                } catch (Throwable closeError) {
                                    error.addSuppressed(closeError);
                                }
                                throw error;
                            }
                            objectOutputStream.close();
                        } catch (Throwable error) {
                            try {
                                byteArrayOutputStream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        byteArrayOutputStream.close();
                    } catch (Throwable error) {
                        throw new IllegalStateException(error);
                    }
                    // Exactly one reply is sent per call: the serialized envelope here, or the
                    // acknowledgement below.
                    stream.sendWithTimeout(2, byteArray);
                    return;
                }
                stream.sendWithTimeout(1, ack);
                return;
            }
        }
    }
}
