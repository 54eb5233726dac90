/*
 * Names the frame kinds. EncodedFrame and each parser's decoder() return one of these to tag a
 * frame, and Packet.countsInFlight tests for AckFrame and ConnectionCloseFrame.
 */
package quic.connection;

/** The kinds of QUIC frames. */
public enum FrameType {
    PaddingFrame, PingFrame, AckFrame, ResetStreamFrame, StopSendingFrame, CryptoFrame, NewTokenFrame,
    StreamFrame, MaxDataFrame, MaxStreamDataFrame, MaxStreamsFrame, DataBlockedFrame,
    StreamDataBlockedFrame, StreamsBlockedFrame, NewConnectionIdFrame, RetireConnectionIdFrame,
    PathChallengeFrame, PathResponseFrame, ConnectionCloseFrame, HandshakeDoneFrame, DatagramFrame
}
