package app.security;

import protobuf.a0_2;
import protobuf.b0_2;
import protobuf.g1_2;
import protobuf.j_2;
import protobuf.k_2;
import protobuf.z_2;

public final class ProtoMessage extends b0_2 {

    public static final ProtoMessage defaultInstance;
    public static volatile z_2 parser = null;

    static {
        ProtoMessage message = new ProtoMessage();
        defaultInstance = message;
        b0_2.q(ProtoMessage.class, message);
    }

    public byte memoizedIsInitialized = 2;
    public final k_2 unknownFields = j_2.f;

    @Override
    public final Object h(a0_2 methodToInvoke, b0_2 generatedMessage) {
        switch (methodToInvoke.ordinal()) {
            case 0:
                return memoizedIsInitialized;
            case 1:
                this.memoizedIsInitialized = (byte) (generatedMessage == null ? 0 : 1);
                return null;
            case 2:
                Object[] objArr = {"bitField0_", "protocol_", EnumVerifier.INSTANCE, "data_"};
                return new g1_2(defaultInstance, "", objArr);
            case 3:
                return new ProtoMessage();
            case 4:
                return new DefaultInstance();
            case 5:
                return defaultInstance;
            case 6:
                z_2 protoInitializer = parser;
                if (protoInitializer == null) {
                    synchronized (ProtoMessage.class) {
                        protoInitializer = parser;
                        if (protoInitializer == null) {
                            protoInitializer = new z_2();
                            parser = protoInitializer;
                        }
                    }
                }
                return protoInitializer;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
