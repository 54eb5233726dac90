/*
 * Checks LinkedMap and IndexedLinkedMap. Iterators, forward ones and a hand-built descending one,
 * keep going in insertion order when entries are removed during iteration. Equality needs the same
 * entries in the same order, while hashCode ignores the order.
 */
package app.linkedmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class LinkedMapTest {

    /**
     * Collects each key as it is visited. When it reaches removeAt it removes "c" and "b", so the
     * returned list shows whether the iterator skips entries removed ahead of it.
     */
    private static List<String> drain(Iterator<LinkedEntry<String, Integer>> iterator, LinkedMap<String, Integer> map, String removeAt) {
        List<String> keys = new ArrayList<>();
        while (iterator.hasNext()) {
            String key = iterator.next().key;
            keys.add(key);
            if (key.equals(removeAt)) {
                map.remove("c");
                map.remove("b");
            }
        }
        return keys;
    }

    @Test
    public void iteratesInOrderWhileEntriesAreRemoved() {
        LinkedMap<String, Integer> map = new IndexedLinkedMap<>();
        for (String key : new String[]{"a", "b", "c", "d"}) {
            map.put(key, key.charAt(0) - 'a');
        }
        // put on an existing key returns the old value 1 and leaves the entry as it was: toString
        // still shows b=1 in its first position.
        assertEquals(Integer.valueOf(1), map.put("b", 9));
        assertEquals("[a=0, b=1, c=2, d=3]", map.toString());

        // After "a" is visited, "b" and "c" are removed, so the iterator goes straight on to "d",
        // and two entries remain.
        assertEquals(List.of("a", "d"), drain(map.iterator(), map, "a"));
        assertEquals(2, map.size);

        map.put("b", 1);
        map.put("c", 2);
        // After re-adding, the order is a, d, b, c. Walking from tail to head visits c, then
        // removes c and b, so it continues to d and a.
        OrderedIterator<String, Integer> descending = new OrderedIterator<>(map.tail, map.head, 1);
        // The iterator is registered in map.iterators so the map can move it past the entries it
        // removes.
        map.iterators.put(descending, false);
        assertEquals(List.of("c", "d", "a"), drain(descending, map, "c"));
        assertEquals("[a=0, d=3]", map.toString());
        assertNull(map.remove("x"));
    }

    @Test
    public void equalMapsHaveTheSameEntriesInTheSameOrder() {
        LinkedMap<String, Integer> first = new LinkedMap<>();
        LinkedMap<String, Integer> second = new IndexedLinkedMap<>();
        first.put("a", 1);
        first.put("b", 2);
        second.put("b", 2);
        second.put("a", 1);
        // Same entries in another order give the same hash but are not equal.
        assertEquals(first.hashCode(), second.hashCode());
        assertEquals(false, first.equals(second));
        second.remove("b");
        second.put("b", 2);
        // Removing and re-adding "b" puts it after "a", so the orders match and the two map
        // classes compare equal.
        assertEquals(first, second);
    }
}
