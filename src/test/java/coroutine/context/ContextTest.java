/*
 * Checks how coroutine contexts combine and how they look up elements by key. Two anonymous keys
 * give entries that differ by identity, elements name themselves through toString, and an
 * Interceptor element uses the interceptor key. The tests cover plus, get, fold, minusKey and
 * entry order. They then cover a sub-key whose mapper decides which entry of its base key it
 * matches.
 */
package coroutine.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import androidx.lifecycle.ContextKeys;

import org.junit.Test;

public class ContextTest {
    /**
     * Distinct anonymous instances, so each one is its own key by identity.
     */
    private static final ContextKey A = new ContextKey() {
    };
    private static final ContextKey B = new ContextKey() {
    };

    private static AbstractContextElement element(ContextKey key, String name) {
        return new AbstractContextElement(key) {
            @Override
            public String toString() {
                return name;
            }
        };
    }

    private static final class Interceptor extends AbstractContextElement implements ContinuationInterceptor {
        Interceptor() {
            super(ContextKeys.interceptor);
        }

        @Override
        public String toString() {
            return "dispatcher";
        }
    }

    @Test
    public void plusFindsEachByKeyFoldsInOrderAndMinusKeyLeavesTheOther() {
        AbstractContextElement a = element(A, "a");
        AbstractContextElement b = element(B, "b");
        CoroutineContext both = EmptyContext.INSTANCE.plus(a).plus(b);
        assertSame(a, both.get(A));
        assertSame(b, both.get(B));
        // Folding visits the entries oldest first, a and then b.
        assertEquals("a, b", both.fold("", FoldOperation.concatOp));
        assertEquals("[a, b]", both.toString());
        assertEquals(2, both.fold(0, FoldOperation.lengthOp));
        // Removing one of two entries returns the remaining element itself, not a one-entry
        // wrapper.
        assertSame(b, both.minusKey(A));
        assertSame(a, both.minusKey(B));
        // Removing an absent key returns the same context instance.
        assertSame(both, both.minusKey(ContextKeys.job));

        // a later entry replaces the one of its key; the interceptor stays last
        AbstractContextElement interceptor = new Interceptor();
        AbstractContextElement a2 = element(A, "a2");
        CoroutineContext all = interceptor.plus(both).plus(a2);
        // a2 replaces a and is placed after b, while the interceptor, although added first, is
        // kept last.
        assertEquals("b, a2, dispatcher", all.fold("", FoldOperation.concatOp));
        assertSame(a2, all.get(A));
        assertSame(EmptyContext.INSTANCE, a2.minusKey(A));
    }

    @Test
    public void aSubKeyFindsAndRemovesTheEntryOfItsBaseKeyThatItsMapperAccepts() {
        // The mapper keeps an element only when its name starts with sub; otherwise the sub key
        // sees nothing.
        AbstractContextKey sub = new AbstractContextKey(A, value -> value.toString().startsWith("sub") ? value : null) {
        };
        CoroutineContext context = element(B, "b").plus(element(A, "plain"));
        assertNull(context.get(sub));
        // A key that matches nothing leaves the context unchanged.
        assertSame(context, context.minusKey(sub));
        AbstractContextElement special = element(A, "sub-a");
        context = context.plus(special);
        assertSame(special, context.get(sub));
        // Removing through the sub key drops the matching A entry and leaves only the B element.
        assertSame(context.get(B), context.minusKey(sub));
    }
}
