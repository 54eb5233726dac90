/*
 * One Function2 class whose index selects among nine fold callbacks, each exposed as a shared
 * static instance for use with CoroutineContext.fold. Index 0 joins element texts with commas, and
 * indexes 1 and 2 merge an element into an accumulated context through combine. Index 3 returns
 * the Boolean accumulator, 4 tests accumulator and element for equality, 5 counts, 6 returns the
 * accumulator, 7 returns null and 8 casts to ThreadState. The instances hold no state beyond their
 * index.
 */
package coroutine.context;

import androidx.lifecycle.ContextKeys;

import folding.ThreadState;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import runtime.RuntimeSupport;

public final class FoldOperation extends Lambda implements Function2 {
    public static final FoldOperation concatOp = new FoldOperation(0);
    public static final FoldOperation contextOp = new FoldOperation(1);
    public static final FoldOperation plusOp = new FoldOperation(2);
    public static final FoldOperation keepOp = new FoldOperation(3);
    public static final FoldOperation countOp = new FoldOperation(4);
    public static final FoldOperation lengthOp = new FoldOperation(5);
    public static final FoldOperation firstOp = new FoldOperation(6);
    public static final FoldOperation nullOp = new FoldOperation(7);
    public static final FoldOperation identityOp = new FoldOperation(8);
    public final int index;
    
    public FoldOperation(int index) {
        super(2);
        this.index = index;
    }
    
    /**
     * Merges one element into the accumulated context. With index 1, any entry under the element's
     * key is removed first; if nothing remains, the element alone is the result, otherwise the
     * element is joined to the rest with an interceptor placed outside. Example: acc holds A and
     * interceptor I, and element B has a new key: removed is acc, left is A, and the result is
     * JoinedContext(I, JoinedContext(B, A)); if acc held only I, the result is JoinedContext(I,
     * B). Other indexes use acc.plus(element).
     */
    public final CoroutineContext combine(ContextEntry element, CoroutineContext acc) {
        CoroutineContext result = element;
        switch (index) {
            case 1:
                {
                    RuntimeSupport.requireNonNullParam(acc, "acc");
                    RuntimeSupport.requireNonNullParam(element, "element");
                    CoroutineContext removed = acc.minusKey(element.getKey());
                    EmptyContext empty = EmptyContext.INSTANCE;
                    // This reference comparison relies on EmptyContext staying a singleton.
                    if (removed != empty) {
                        ContextKeys interceptorKey = ContextKeys.interceptor;
                        ContinuationInterceptor interceptor = (ContinuationInterceptor) removed.get(interceptorKey);
                        if (interceptor == null) {
                            result = new JoinedContext(element, removed);
                        } else {
                            // Keep the interceptor element outermost
                            CoroutineContext left = removed.minusKey(interceptorKey);
                            result = left == empty ? new JoinedContext(interceptor, element) : new JoinedContext(interceptor, new JoinedContext(element, left));
                        }
                    }
                    return result;
                }
            default:
                return acc.plus(element);
        }
    }
    
    @Override
    public final Object invoke(Object accumulator, Object entry) {
        switch (index) {
            case 0:
                {
                    String text = (String) accumulator;
                    ContextEntry element = (ContextEntry) entry;
                    RuntimeSupport.requireNonNullParam(text, "acc");
                    RuntimeSupport.requireNonNullParam(element, "element");
                    // Example: folding A then B from "" gives "A", then "A, B".
                    return text.length() == 0 ? element.toString() : text + ", " + element;
                }
            case 1:
                {
                    CoroutineContext acc = (CoroutineContext) accumulator;
                    return combine((ContextEntry) entry, acc);
                }
            case 2:
                {
                    CoroutineContext acc = (CoroutineContext) accumulator;
                    return combine((ContextEntry) entry, acc);
                }
            case 3:
                {
                    boolean keep = (Boolean) accumulator;
                    return keep;
                }
            case 4:
                return RuntimeSupport.objectsEqual(accumulator, entry);
            case 5:
                {
                    int count = ((Number) accumulator).intValue();
                    // Each element adds one, so folding from 0 yields the element count.
                    return count + 1;
                }
            case 6:
                return accumulator;
            case 7:
                androidx.activity.h_2.u(accumulator);
                return null;
            default:
                // Index 8 returns the accumulator cast to ThreadState; any other type throws
                // ClassCastException.
                return (ThreadState) accumulator;
        }
    }
}
