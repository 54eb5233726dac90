/*
 * Binds file entries to card rows. items holds the rows in display order, and each bind fills a
 * FileViewHolder with the file's icon, its name on one line, its formatted size and its selection
 * state. A row whose entry carries a work id shows a progress bar and an enabled action button
 * whose click listener gets that id as a UUID; other rows hide both. The holder's ItemKey stores
 * the file id so that the row can be found again through indexOfId.
 */
package ui.cards;

import adapters.CardAdapter;
import adapters.CardHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import files.FileEntry;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import listeners.ClickAction;

import records.RecordCodec;

import selection.SelectionTracker;

import threads.server.R;

public final class FileAdapter extends CardAdapter implements KeyedAdapter {
    public final Context context;
    public final ArrayList<FileEntry> items = new ArrayList<>();

    public SelectionTracker selection;

    public FileAdapter(Context context) {
        this.context = context;
    }

    /**
     * Linear scan by file id. It returns 0 when no entry matches, the same value as a match at the
     * first position, and it also returns 0 for an empty list.
     */
    public final int indexOfId(long id) {

        for (int i = 0; i < items.size(); i++) {
            FileEntry entry = items.get(i);
            if (Objects.equals(entry.id, id)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(CardHolder holder, int position) {

        FileViewHolder fileHolder = (FileViewHolder) holder;

        FileEntry doc = items.get(position);
        // With no selection tracker every row binds unselected. The key and the activated state
        // are set before the try block, so they hold even if a later step throws.
        boolean selected = selection != null && selection.isSelected(doc.id);
        fileHolder.itemKey.key = doc.id;
        fileHolder.itemView.setActivated(selected);

        try {
            fileHolder.cardView.setChecked(selected);
            int icon = store.FileIcons.iconFor(doc.mimeType);
            fileHolder.iconView.setImageResource(icon);

            fileHolder.nameView.setText(doc.name.replace("\n", " "));
            fileHolder.sizeView.setText(RecordCodec.formatSize(doc));

            UUID uuid = null;
            if (doc.workId != null) {
                // A work id that is not a valid UUID string throws here. The outer catch swallows
                // it, leaving the icon, name and size set but the progress bar and button as the
                // reused view last had them.
                uuid = UUID.fromString(doc.workId);
            }



            View progressBar = fileHolder.progressBar;
            View action = fileHolder.actionButton;
            try {
                if (uuid != null) {

                    action.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    action.setEnabled(true);
                    action.setOnClickListener(new ClickAction(this, 1, uuid));

                } else {
                    progressBar.setVisibility(View.GONE);
                    action.setVisibility(View.GONE);
                    action.setEnabled(false);
                }
            } catch (Throwable e) {
              // ignore
            }
        } catch (Throwable throwable) {
            // ignore
        }
    }

    @Override
    public final CardHolder onCreateViewHolder(RecyclerView parent, int viewType) {
        // viewType is used directly as the layout resource to inflate, and the view is not
        // attached to parent because the RecyclerView attaches it itself.
        return new FileViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public final int getItemLayout() {
        return R.layout.card_file;
    }

}
