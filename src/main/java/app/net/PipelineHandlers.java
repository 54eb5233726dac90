/*
 * Holds a gate function and a message sink together as one value, doing nothing with them itself.
 */
package app.net;

import java.util.function.Consumer;
import java.util.function.Function;

import app.sink.MessageSink;


public final class PipelineHandlers {
    public final Function gate;
    public final Consumer consumer;

    public PipelineHandlers(Function gate, MessageSink messageSink) {
        this.gate = gate;
        this.consumer = messageSink;
    }
}
