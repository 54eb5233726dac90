// Stands in for recyclerview-selection's SelectionTracker (the selection only; [app-actions] adds the observers and touch).
package selection;

public class SelectionTracker {
    public final SelectionSet selection = new SelectionSet();

    public boolean select(Object key) {
        return selection.add(key);
    }

    public boolean isSelected(Object key) {
        return selection.contains(key);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public boolean clearSelection() {
        boolean had = hasSelection();
        selection.clear();
        return had;
    }
}
