/*
 * Keeps the peer id text, address text and image views of a peer-address card, looked up by id
 * once so each bind can set them directly.
 */
package ui.cards;

import adapters.CardHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import threads.server.R;

public final class PeerAddressHolder extends CardHolder {
    public final ImageView imageView;
    public final TextView addressView;
    public final TextView peerIdView;

    public PeerAddressHolder(View itemView) {
        super(itemView);


        peerIdView = itemView.findViewById(R.id.peerId);
        addressView = itemView.findViewById(R.id.address);
        imageView = itemView.findViewById(R.id.image);
    }

}
