/*
 * Base for float lists with random access, built on MutableList.
 */
package protobuf;

import java.util.RandomAccess;

public abstract class AbstractFloatList extends MutableList implements FloatList, RandomAccess {
    protected AbstractFloatList() {
        super(false);
    }

    public abstract void addFloat(float value);
}
