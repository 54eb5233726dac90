package app.net;

import java.util.function.Consumer;
import java.util.function.Function;

import app.sink.MessageSink;


public final class PipelineHandlers {
    public final Function decoder;
    public final Consumer consumer;

    public PipelineHandlers(Function gate, MessageSink messageSink) {
        this.decoder = gate;
        this.consumer = messageSink;
    }
}
