/*
 * Holds the token bytes that PacketCodec.decodePacket reads from a type-7 frame, and builds
 * equality, hashing and a bracketed text form over that single token field.
 */
package quic.connection;

import java.util.Arrays;

import base.AbstractFrame;

public final class NewTokenFrame extends AbstractFrame implements FrameParser {
    public final byte[] token;

    public NewTokenFrame(byte[] token) {
        this.token = token;
    }

    @Override
    public final FrameType decoder() {
        return FrameType.NewTokenFrame;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = false;
        // Requires the exact runtime class, then compares the token through Arrays.equals over
        // one-element Object arrays.
        if (other != null && NewTokenFrame.class == other.getClass()) {
            NewTokenFrame that = (NewTokenFrame) other;
            Object[] objArr = {this.token};
            Object[] objArr2 = {that.token};

            result = Arrays.equals(objArr, objArr2);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        Object[] objArr = {this.token};
        // Scales the token hash by 31 and adds the class's own hash, so the result differs from a
        // bare Arrays.hashCode of the token.
        return (Arrays.hashCode(objArr) * 31) +
                NewTokenFrame.class.hashCode();
    }

    @Override
    public final String toString() {
        Object[] objArr = {this.token};
        String str = "e";
        // The name string holds no ';', so split yields one name; the loop pairs it with objArr[0]
        // and adds no trailing comma.
        String[] split = str.length() == 0 ? new String[0] : str.split(";");
        StringBuilder sb = new StringBuilder();

        androidx.activity.h_2.t(NewTokenFrame.class, sb, "[");
        int i = 0;
        while (i < split.length) {
            sb.append(split[i]);
            sb.append("=");

            sb.append(objArr[i]);
            if (i != split.length - 1) {
                sb.append(", ");
            }
            i++;
        }
        return sb.append("]").toString();
    }


}
