// Stands in for kotlinx.coroutines' Segment, the cells a channel's waiters wait in (type only).
package segments;

public abstract class Segment {
}
