package app.net;

import java.util.function.Consumer;
import java.util.function.Function;

import app.sink.MessageSink;

import quic.connection.CertificateFieldExtractor;

public final class PipelineHandlers {
    public final Function decoder;
    public final Consumer consumer;

    public PipelineHandlers(CertificateFieldExtractor certificateFieldExtractor, MessageSink messageSink) {
        this.decoder = certificateFieldExtractor;
        this.consumer = messageSink;
    }
}
