/*
 * Holds the views of one file card, found once by id when the holder is created so that binding
 * never searches the layout again. Its ItemKey is created with the owning adapter and keeps key 0
 * until a bind writes the file id. Because ItemKey looks up indexes through a FileAdapter, the
 * adapter passed in must be one.
 */
package ui.cards;

import adapters.CardHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import threads.server.R;

public final class FileViewHolder extends CardHolder {

    public final TextView nameView;
    public final TextView sizeView;
    public final LinearProgressIndicator progressBar;
    public final ItemKey itemKey;

    public final MaterialButton actionButton;

    public final ImageView iconView;

    public final MaterialCardView cardView;

    public FileViewHolder(KeyedAdapter fileAdapter, View itemView) {
        super(itemView);

        cardView = itemView.findViewById(R.id.card);

        this.nameView = itemView.findViewById(R.id.name);
        this.sizeView = itemView.findViewById(R.id.size);
        this.actionButton = itemView.findViewById(R.id.general_action);
        this.progressBar = itemView.findViewById(R.id.progress_bar);
        this.iconView = itemView.findViewById(R.id.main_image);

        itemKey = new ItemKey(fileAdapter);
    }

}
