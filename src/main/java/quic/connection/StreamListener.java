/*
 * Events Stream raises on a decode error, end of input and reset, plus the handler that decodes
 * its bytes.
 */
package quic.connection;

public interface StreamListener {

    void onError(Throwable throwable);

    void onStreamOpen(Stream s);

    void onStreamClose(Stream s);

    FrameHandler getBody();
}
