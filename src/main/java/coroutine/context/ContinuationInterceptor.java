/*
 * Context entry type that FoldOperation keeps outermost when combining contexts.
 */
package coroutine.context;

public interface ContinuationInterceptor extends ContextEntry {
    public static final int BEGIN = 0;
}
