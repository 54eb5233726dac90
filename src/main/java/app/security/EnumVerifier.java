package app.security;

import protobuf.e0_2;

public final class EnumVerifier implements e0_2 {
    public static final EnumVerifier INSTANCE = new EnumVerifier();

    @Override
    public final boolean a(int i) {
        return Protocol.forNumber(i) != null;
    }
}
