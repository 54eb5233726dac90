/*
 * ActiveConnection implements this to register issued ids with the dispatcher and to unregister
 * retired ones.
 */
package quic.connection;

/**
 * Hears of the connection ids this side issues: one retired, or a new one issued beside the
 * current one.
 */
public interface ConnectionIdCallback {

    void onConnectionIdRetired(byte[] bytes);
    void onConnectionIdIssued(byte[] currentId, byte[] issuedId);
}
