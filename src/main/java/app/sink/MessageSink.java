package app.sink;

import java.util.function.Consumer;

/** Takes the peer address of each connection a server accepted. */
public interface MessageSink extends Consumer {
}
