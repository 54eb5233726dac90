/*
 * Backs each repeated field with an ArrayList; AbstractList builds add, addAll, clear and the
 * iterators on top of get, size, set, add(int) and remove. Reads always work, while the three
 * writing overrides call ensureIsMutable first, so a frozen list throws
 * UnsupportedOperationException on any change.
 */
package protobuf;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.RandomAccess;

/**
 * A repeated field's list. Once isMutable is false every change throws, so a built message
 * keeps its values; GeneratedMessage.mutableCopy gives a writable copy.
 */
public class MutableList<E> extends AbstractList<E> implements ProtoList<E>, RandomAccess {
    /**
     * Frozen and shared by every caller of empty(), so writing to it throws.
     */
    public static final MutableList<?> EMPTY = new MutableList<>(false);

    public boolean isMutable;
    private final ArrayList<E> items = new ArrayList<>();

    public MutableList(boolean isMutable) {
        this.isMutable = isMutable;
    }

    @SuppressWarnings("unchecked")
    public static <E> ProtoList<E> empty() {
        return (ProtoList<E>) EMPTY;
    }

    public void ensureIsMutable() {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        ensureIsMutable();
        return items.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        ensureIsMutable();
        items.add(index, element);
        // modCount lets iterators opened before a change fail fast; set leaves it alone because
        // the size does not change.
        modCount++;
    }

    @Override
    public E remove(int index) {
        ensureIsMutable();
        modCount++;
        return items.remove(index);
    }
}
