/*
 * Compares an old and a new list of rows of one of three row types, picked by kind: 0 for peer
 * entries, 1 for file entries and any other value for server entries. Callers ask for the two list
 * sizes, then whether an old and a new position hold the same item, and whether their shown
 * contents are unchanged. Each comparison casts the list elements to the kind's type, so both
 * lists must hold only that type, or a ClassCastException follows.
 */
package ui.cards;

import files.FileEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import peers.PeerEntry;

import servers.ServerEntry;

public final class DiffCallback extends runtime.CallbackBase {

    public final List oldItems;
    public final List newItems;
    /**
     * Selects the row type; every value other than 0 and 1 means server entries.
     */
    public final int kind;

    public DiffCallback(ArrayList oldItems, List newItems, int kind) {
        super(0);
        this.kind = kind;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    public final int getOldListSize() {
        // Every kind returns the same size, so the switch does not change the result.
        switch (kind) {
            case 0:
                return oldItems.size();
            case 1:
                return oldItems.size();
            default:
                return oldItems.size();
        }
    }

    public final int getNewListSize() {
        switch (kind) {
            case 0:
                return newItems.size();
            case 1:
                return newItems.size();
            default:
                return newItems.size();
        }
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

        // Peers and servers count as one item when their connections are equal by Objects.equals,
        // so two null connections also match. Files match on an equal id.
        switch (kind) {
            case 0: {
                PeerEntry oldItem = (PeerEntry) oldItems.get(oldItemPosition);
                PeerEntry newItem = (PeerEntry) newItems.get(newItemPosition);
                return Objects.equals(oldItem.connection, newItem.connection);
            }

            case 1: {
                FileEntry oldItem = (FileEntry) oldItems.get(oldItemPosition);
                FileEntry newItem = (FileEntry) newItems.get(newItemPosition);
                return oldItem.id == newItem.id;
            }
            default: {
                ServerEntry oldItem = (ServerEntry) oldItems.get(oldItemPosition);
                ServerEntry newItem = (ServerEntry) newItems.get(newItemPosition);
                return Objects.equals(oldItem.connection, newItem.connection);
            }
        }
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        // For peers and servers this repeats the identity test, so a pair found to be the same
        // item always reports unchanged contents and never a content change.
        switch (kind) {
            case 0: {
                PeerEntry oldItem = (PeerEntry) oldItems.get(oldItemPosition);
                PeerEntry newItem = (PeerEntry) newItems.get(newItemPosition);
                return Objects.equals(oldItem.connection, newItem.connection);
            }
            case 1: {
                FileEntry oldItem = (FileEntry) oldItems.get(oldItemPosition);
                FileEntry newItem = (FileEntry) newItems.get(newItemPosition);
                // A file's contents are its state, size, work id, name and mime type. A change in
                // any of them redraws the item.
                return oldItem.state == newItem.state &&
                        Objects.equals(oldItem.size, newItem.size) &&
                        Objects.equals(oldItem.workId, newItem.workId) &&
                        Objects.equals(oldItem.name, newItem.name) &&
                        Objects.equals(oldItem.mimeType, newItem.mimeType);
            }
            default: {
                ServerEntry oldItem = (ServerEntry) oldItems.get(oldItemPosition);
                ServerEntry newItem = (ServerEntry) newItems.get(newItemPosition);
                return Objects.equals(oldItem.connection, newItem.connection);
            }
        }
    }

}
