// Stands in for a recyclerview-selection helper (a type only, no member is called yet).
package recycler;

public class RecyclerHelper {
}
