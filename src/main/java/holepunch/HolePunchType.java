/*
 * Names the two DCUtR message kinds; the constants themselves carry no wire number.
 */
package holepunch;

/**
 * The type of a hole punch (DCUtR) message: CONNECT is 100 on the wire, SYNC 300.
 */
public enum HolePunchType {
    CONNECT,
    SYNC
}
