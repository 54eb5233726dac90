/*
 * Wraps one Connection as a value object whose equality, hash and text form depend only on that
 * connection.
 */
package app.peers;

import androidx.activity.h_2;

import java.util.Arrays;

import libp2p.Connection;

import base.AbstractFrame;

public final class ValueHolder extends AbstractFrame {
    public final Connection value;

    public ValueHolder(Connection value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact class, so subclasses never compare equal, and one-element arrays make
        // a null value compare equal to another null.
        return (o != null) &&
                (o.getClass() == ValueHolder.class) &&
                Arrays.equals(new Object[]{value}, new Object[]{((ValueHolder) o).value});
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{value}) * 31 + ValueHolder.class.hashCode();
    }

    @Override
    public String toString() {
        Object[] self = new Object[]{value};
        // Field names come from a semicolon-separated list, here the single name "e", and are
        // paired by index with the values in self.
        String[] names = "e".isEmpty() ? new String[0] : "e".split(";");

        StringBuilder sb = new StringBuilder();
        h_2.t(ValueHolder.class, sb, "[");
        for (int i = 0; i < names.length; i++) {
            sb.append(names[i]).append("=");
            sb.append(self[i]).append((i == names.length - 1) ? "" : ", ");
        }
        sb.append("]");

        return sb.toString();
    }

}
