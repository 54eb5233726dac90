/*
 * A LongUnaryOperator that rebases a value by subtracting the stored offset and throws
 * IllegalStateException on a negative result. Its equals, hashCode and toString are value-based
 * and keyed on offset alone.
 */
package quic.connection;

import java.util.Arrays;
import java.util.function.LongUnaryOperator;

import base.AbstractFrame;

/** Subtracts a fixed base offset; a result below zero is an internal error. */
public final class InFlightReducer extends AbstractFrame implements LongUnaryOperator {
    public final long offset;
    
    public InFlightReducer(long offset) {
        this.offset = offset;
    }
    
    @Override
    public long applyAsLong(long t) {
        // With a base of 1000, an input of 1200 gives 200. An input equal to the base gives 0,
        // which is allowed; 999 throws.
        final long r = t - this.offset;
        if(r < 0)
            throw new IllegalStateException("this is an implementation error");
        return r;
    }

    @Override
    public boolean equals(Object o) {
        // Two operators are equal only if both are exactly InFlightReducer and their base offsets are
        // equal.
        if (o != null && InFlightReducer.class == o.getClass())
            return Arrays.equals(new Object[]{Long.valueOf(offset)},
                    new Object[]{Long.valueOf(((InFlightReducer) o).offset)});
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes in the class's hash, which all instances share, so equal reducers still hash
        // alike.
        return Arrays.hashCode(new Object[]{Long.valueOf(offset)}) * 31 + InFlightReducer.class.hashCode();
    }

    @Override
    public String toString() {
        final Object values[] = {offset};
        // The literal holds one label, so names has one entry, paired by position with offset in
        // values. The two arrays must stay the same length.
        final String names[] = "e".length() == 0 ? new String[0] : "e".split(";");
        final StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(InFlightReducer.class, builder, "[");
        // Each label is written as name=value, entries are separated by commas, and the result
        // closes with "]".
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1)
                builder.append(", ");
        }
        return builder.append("]").toString();
    }
}
