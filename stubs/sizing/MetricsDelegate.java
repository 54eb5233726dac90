// Stands in for Material ExtendedFloatingActionButton's fallback Size (a type only, no member is called yet).
package sizing;

public abstract class MetricsDelegate implements ViewMetrics {
}
