// Stands in for RecyclerView.ViewHolder: a row's view and the view type it was made for.
package adapters;

import android.view.View;

public class CardHolder {
    public final View itemView;
    public int itemViewType;

    public CardHolder(View itemView) {
        this.itemView = itemView;
    }
}
