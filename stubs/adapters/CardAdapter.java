// Stands in for RecyclerView.Adapter with the app's row layout as the view type.
package adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CardAdapter {
    public RecyclerView recyclerView;

    public abstract int getItemCount();

    public abstract void onBindViewHolder(CardHolder holder, int position);

    public abstract CardHolder onCreateViewHolder(RecyclerView parent, int viewType);

    public abstract int getItemLayout();

    /** The adapters inflate the view type as a layout. */
    public int getItemViewType(int position) {
        // RecyclerView.Adapter returns 0 by default; this one returns the row layout.
        return getItemLayout();
    }

    /** Rebinds every row of the list that shows this adapter. */
    public final void notifyDataSetChanged() {
        if (recyclerView != null) {
            recyclerView.bindRows();
        }
    }
}
