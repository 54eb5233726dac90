/*
 * An immutable value holding a DAG node, a size and a name, with equality, hashing and text all
 * driven by the same ordered field array. Two records are equal only when they are of this exact
 * class and each field matches by equals.
 */
package upload.state;

import androidx.activity.h_2;

import base.AbstractFrame;

import dag.DagNode;

import java.util.Arrays;

public final class UploadRecord extends AbstractFrame {
    public final DagNode content;
    public final long size;
    public final java.lang.String name;
    
    public UploadRecord(DagNode content, long size, java.lang.String name) {
        this.content = content;
        this.size = size;
        this.name = name;
    }
    
    private java.lang.Object[] fieldValues() {
        java.lang.Long boxedSize = size;
        // This order (content, size, name) drives equals, hashCode and the names in
        // toString.
        return new java.lang.Object[]{content, boxedSize, name};
    }
    
    @java.lang.Override()
    public final boolean equals(java.lang.Object o) {
        if (o != null && UploadRecord.class == o.getClass()) {
            // Arrays.equals compares element by element and treats two null names or contents as
            // equal.
            return Arrays.equals(fieldValues(), ((UploadRecord) o).fieldValues());
        }
        return false;
    }
    
    @java.lang.Override()
    public final int hashCode() {
        // The class hash plus 31 times the field hash; size is boxed, so Long's hash is used.
        return UploadRecord.class.hashCode() + Arrays.hashCode(fieldValues()) * 31;
    }
    
    @java.lang.Override()
    public final java.lang.String toString() {
        java.lang.Object[] values = fieldValues();
        java.lang.String[] names;
        // The literal always splits into three labels, e, f and g, paired by index with content,
        // size and name; adding a field means changing both together.
        if ("e;f;g".length() == 0) {
            names = new java.lang.String[0];
        } else {
            names = "e;f;g".split(";");
        }
        StringBuilder builder = new StringBuilder();
        h_2.t(UploadRecord.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            // No separator follows the last entry, so after the prefix the output ends like
            // g=<name>].
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
