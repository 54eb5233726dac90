// Stands in for recyclerview-selection's SelectionTracker: the selected keys of a list's rows; a long press on a row
// selects it, a tap toggles it while any row is selected; each change rebinds the rows and tells the observers.
package selection;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.function.Function;

public class SelectionTracker {
    public final SelectionSet selection = new SelectionSet();
    private final ArrayList<Runnable> observers = new ArrayList<>();
    private final RecyclerView list;

    /** keyOf gives the selection key of a row (its item details). */
    public SelectionTracker(RecyclerView list, Function<View, Object> keyOf) {
        this.list = list;
        // Takes the list's single hierarchy-change listener slot and replaces any listener set
        // before; rows get their click handlers only as they are added.
        list.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View row) {
                row.setOnLongClickListener(v -> {
                    select(keyOf.apply(v));
                    return true;
                });
                row.setOnClickListener(v -> {
                    if (hasSelection() && !deselect(keyOf.apply(v))) {
                        select(keyOf.apply(v));
                    }
                });
            }

            @Override
            public void onChildViewRemoved(View parent, View row) {
            }
        });
    }

    public void addObserver(Runnable observer) {
        observers.add(observer);
    }

    public boolean select(Object key) {
        return selection.add(key) && changed();
    }

    public boolean deselect(Object key) {
        return selection.remove(key) && changed();
    }

    public boolean isSelected(Object key) {
        return selection.contains(key);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public boolean clearSelection() {
        if (!hasSelection()) {
            return false;
        }
        selection.clear();
        return changed();
    }

    private boolean changed() {
        // Every change rebinds all rows, while recyclerview-selection's DefaultSelectionTracker
        // notifies only the items whose state changed.
        list.adapter.notifyDataSetChanged();
        for (Runnable observer : new ArrayList<>(observers)) {
            observer.run();
        }
        return true;
    }
}
