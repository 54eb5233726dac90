package quic.connection;

/**
 * Receives secrets. A key update delivers the local and remote secret together.
 */
public interface KeyCallback {

    void onSecret(byte[] bytes);
    void onKeyUpdate(byte[] localSecret, byte[] remoteSecret);
}
