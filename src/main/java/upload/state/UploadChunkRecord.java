package upload.state;

import androidx.activity.h_2;

import base.AbstractFrame;

import blocks.BlockId;

import java.util.Arrays;

public final class UploadChunkRecord extends AbstractFrame {
    public final BlockId key;
    public final long size;
    
    /**
     * The parameter order is size then key, the reverse of the fields and of the values array.
     */
    public UploadChunkRecord(long size, BlockId key) {
        this.key = key;
        this.size = size;
    }
    
    @java.lang.Override()
    public final boolean equals(java.lang.Object o) {
        if (o != null && UploadChunkRecord.class == o.getClass()) {
            java.lang.Long boxedSize = size;
            UploadChunkRecord other = (UploadChunkRecord) o;
            java.lang.Long otherSize = other.size;
            // key is compared through its own equals, and sizes as Long values.
            return Arrays.equals(new java.lang.Object[]{key, boxedSize}, new java.lang.Object[]{other.key, otherSize});
        }
        return false;
    }
    
    @java.lang.Override()
    public final int hashCode() {
        java.lang.Long boxedSize = size;
        // This uses the same formula as UploadRecord: class hash plus 31 times the field hash.
        return UploadChunkRecord.class.hashCode() + Arrays.hashCode(new java.lang.Object[]{key, boxedSize}) * 31;
    }
    
    @java.lang.Override()
    public final java.lang.String toString() {
        java.lang.Long boxedSize = size;
        java.lang.Object[] values = new java.lang.Object[]{key, boxedSize};
        java.lang.String[] names;
        // The literal is never empty, so names has two entries matching key and size; both
        // must change together.
        if ("e;f".length() == 0) {
            names = new java.lang.String[0];
        } else {
            names = "e;f".split(";");
        }
        StringBuilder builder = new StringBuilder();
        h_2.t(UploadChunkRecord.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
