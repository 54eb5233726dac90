/*
 * Moves a HandshakeState forward to a target and never back: a state that is not before the target
 * is returned unchanged. Mode 1 targets HasAppKeys, mode 2 targets HasHandshakeKeys, and mode 0 or
 * any other value targets Confirmed.
 */
package quic.connection;

import java.util.function.UnaryOperator;

public final class StateUpdater implements UnaryOperator {
    public final int mode;

    public StateUpdater(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object state) {
        HandshakeState handshakeState = (HandshakeState) state;
        HandshakeState handshakeState2 = HandshakeState.Confirmed;
        switch (mode) {
            case 0:
                return !handshakeState.isBefore(handshakeState2) ? handshakeState : handshakeState2;
            case 1:
                HandshakeState handshakeState3 = HandshakeState.HasAppKeys;
                return handshakeState.isBefore(handshakeState3) ? handshakeState3 : handshakeState;
            case 2:
                HandshakeState handshakeState4 = HandshakeState.HasHandshakeKeys;
                return handshakeState.isBefore(handshakeState4) ? handshakeState4 : handshakeState;
            default:
                return !handshakeState.isBefore(handshakeState2) ? handshakeState : handshakeState2;
        }
    }
}
