// Stands in for recyclerview-selection's Selection: the selected keys in order.
package selection;

import java.util.LinkedHashSet;

public class SelectionSet extends LinkedHashSet<Object> {
}
