/*
 * Keeps tags and values in parallel arrays in the order they were read, and writes them back in
 * that order, re-encoding each value by the wire type in its tag.
 */
package protobuf;

import java.util.Arrays;

/**
 * Fields a message parsed without knowing them, kept so that they are written back unchanged:
 * a Long for a varint or fixed64, an Integer for a fixed32, a ByteString for a length-delimited
 * value.
 */
public final class UnknownFieldSet {
    public int count;
    public int[] tags = new int[4];
    public Object[] objects = new Object[4];

    public void add(int tag, Object value) {
        // Doubles both arrays together when full, 4 to 8 on the fifth add, so tags[i] stays paired
        // with objects[i].
        if (count == tags.length) {
            tags = Arrays.copyOf(tags, count * 2);
            objects = Arrays.copyOf(objects, count * 2);
        }
        tags[count] = tag;
        objects[count++] = value;
    }

    public void writeTo(Packet out) {
        for (int i = 0; i < count; i++) {
            int field = tags[i] >>> 3;
            switch (tags[i] & 7) {
                case 0 -> out.writeUInt64(field, (Long) objects[i]);
                case 1 -> out.writeFixed64(field, (Long) objects[i]);
                case 2 -> out.writeBytes(field, (ByteString) objects[i]);
                // For values added by readUnknown, only wire type 5 reaches this branch.
                default -> out.writeFixed32(field, (Integer) objects[i]);
            }
        }
    }
}
