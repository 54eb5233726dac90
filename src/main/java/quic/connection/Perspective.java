/*
 * Endpoint role; ClientConnection passes Client to its base class and to its key schedule.
 */
package quic.connection;

public enum Perspective {
    Client,
    Server
}
