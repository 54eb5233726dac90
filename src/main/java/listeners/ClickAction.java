/*
 * Turns a tap on a card into an action chosen by kind; only kind 1 acts, using the FileAdapter
 * owner for its context and arg as the UUID of the work to cancel.
 */
package listeners;

import android.view.View;

import java.util.UUID;

import ui.cards.FileAdapter;

import work.WorkManagerCore;

/** A card's click; kind 1 (the cancel button of a file's card) cancels the upload work of the UUID. */
public final class ClickAction implements View.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public ClickAction(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void onClick(View view) {
        // For kind 1 the casts throw ClassCastException if owner or arg has another type; any
        // other kind ignores the click.
        if (kind == 1) {
            WorkManagerCore.getInstance(((FileAdapter) owner).context).cancelWorkById((UUID) arg);
        }
    }
}
