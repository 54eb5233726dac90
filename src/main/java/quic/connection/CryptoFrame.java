/*
 * Holds a crypto frame: a stream offset, a byte array, and a length kept separately from the
 * array. Frames order by offset and then by length. getEndOffset gives the position just past the
 * frame.
 */
package quic.connection;

import java.util.Arrays;

import base.AbstractFrame;

public final class CryptoFrame extends AbstractFrame implements FrameParser, Comparable {
    public final long offset;
    public final byte data[];
    public final int length;

    /**
     * Arguments come in a different order from the fields: length first, then offset, then data.
     */
    public CryptoFrame(int dataLength, long offset, byte data[]) {
        this.offset = offset;
        this.data = data;
        this.length = dataLength;
        
    }

    private Object[] fields() {
        return new Object[]{offset, data, length};
    }
    
    @Override
    public FrameType decoder() {
        return FrameType.CryptoFrame;
    }
    
    public long getEndOffset() {
        // Exclusive end: offset 100 with length 20 gives 120, the first offset not covered.
        return offset + length;
    }

    @Override
    public int compareTo(Object o) {
        // Ties on offset are broken by length, so (100, 5) sorts before (100, 20); a
        // non-CryptoFrame argument makes the cast throw ClassCastException.
        final int r = Long.compare(offset, ((CryptoFrame) o).offset);
        if(r == 0)
            return Long.compare(this.length, ((CryptoFrame) o).length);
        else
            return r;
    }

    @Override
    public boolean equals(Object o) {
        // data is compared as an object inside the field array, so equal bytes in distinct arrays
        // do not make two frames equal.
        if (o != null && CryptoFrame.class == o.getClass())
            return Arrays.equals(fields(), ((CryptoFrame) o).fields());
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields()) * 31 + CryptoFrame.class.hashCode();
    }

    @Override
    public String toString() {
        final Object values[] = fields();
        final String names[] = "e;f;g".length() == 0 ? new String[0] : "e;f;g".split(";");
        final StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(CryptoFrame.class, builder, "[");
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
