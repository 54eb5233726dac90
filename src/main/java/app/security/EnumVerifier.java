/*
 * Accepts a number exactly when Protocol.forNumber maps it to a constant.
 */
package app.security;

public final class EnumVerifier implements protobuf.EnumVerifier {
    public static final EnumVerifier INSTANCE = new EnumVerifier();

    @Override
    public final boolean isInRange(int i) {
        return Protocol.forNumber(i) != null;
    }
}
