/*
 * Concrete DirectionalIterator whose order fixes the direction: 0 follows next links, and any
 * other value follows previous links.
 */
package app.linkedmap;

public final class OrderedIterator<K, V> extends DirectionalIterator<K, V> {

    public final int order;

    public OrderedIterator(LinkedEntry<K, V> head, LinkedEntry<K, V> tail, int order) {
        super(head, tail);
        this.order = order;
    }
}
