/*
 * Computes one smoothed RTT step as an IntUnaryOperator: the operand gets weight 7/8 and the
 * stored length 1/8, rounded to the nearest integer. equals, hashCode and toString follow the same
 * pattern as the parsed packet types, with length as the only field.
 */
package quic.connection;

import java.util.Arrays;
import java.util.function.IntUnaryOperator;

import base.AbstractFrame;

public final class SmoothedRttUpdater extends AbstractFrame implements IntUnaryOperator {
    /**
     * Given weight 1/8 in applyAsInt, while the operand gets 7/8.
     */
    public final int length;

    public SmoothedRttUpdater(int length) {
        this.length = length;
    }

    /**
     * The + 4 rounds half up: length 10 and i 100 give 714 / 8 = 89, where the exact value is
     * 88.75.
     */
    @Override
    public final int applyAsInt(int i) {
        // Integer division: for length 3 and i 2 the result is (3 + 14 + 4) / 8 = 2.
        return (this.length + (i * 7) + 4) / 8;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        // Equality and the hash depend only on length and the exact class.
        if (obj != null && SmoothedRttUpdater.class == obj.getClass()) {
            SmoothedRttUpdater that = (SmoothedRttUpdater) obj;
            Object[] objArr = {Integer.valueOf(this.length)};
            Object[] objArr2 = {Integer.valueOf(that.length)};

            z = Arrays.equals(objArr, objArr2);
        }
        return z;
    }

    @Override
    public final int hashCode() {
        Object[] objArr = {Integer.valueOf(this.length)};
        // The class hash term sets this apart from other types whose single field is equal.
        return (Arrays.hashCode(objArr) * 31) +
                SmoothedRttUpdater.class.hashCode();
    }

    @Override
    public final String toString() {
        Object[] objArr = {Integer.valueOf(this.length)};
        // The single field is printed under the name "e".
        String str = "e";
        // A lone "e" splits into one name, which pairs with the single value.
        String[] split = str.length() == 0 ? new String[0] : str.split(";");
        StringBuilder sb = new StringBuilder();

        androidx.activity.h_2.t(SmoothedRttUpdater.class, sb, "[");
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
