/*
 * Shows each server entry on a peer-address card with three parts: the peer id of its connection
 * as Base58 text, a fixed network image, and the host address with its port. It reuses the
 * card_peeraddr layout through PeerAddressViewHolder and encodes the id inline with the same
 * division by 58 as the peer list. A failure anywhere in a bind is caught and dropped, so from
 * that step on the card keeps whatever it showed before.
 */
package ui.cards;

import adapters.CardAdapter;
import adapters.CardHolder;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import encoding.Base58;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import libp2p.Connection;
import libp2p.PeerId;

import servers.ServerEntry;

import threads.server.R;

public final class ServerAddressAdapter extends CardAdapter {

    public final ArrayList<ServerEntry> items = new ArrayList<>();


    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(CardHolder holder, int position) {

        PeerAddressViewHolder addressHolder = (PeerAddressViewHolder) holder;

        ServerEntry entry = items.get(position);


        try {
            // Reading the connection inside the try means a null entry or connection is swallowed
            // by the catch instead of escaping the bind.
            Connection connection = entry.connection;

            // Base58 text of the peer id bytes, leading zero bytes kept as zero characters
            byte[] input = PeerId.toBytes(connection.peerId);
            String peerIdText;
            if (input.length != 0) {
                int zeros;
                for (zeros = 0; zeros < input.length && input[zeros] == 0; zeros++) {}
                byte[] digits = Arrays.copyOf(input, input.length);
                // Output is built right to left in a buffer twice the byte length, which is more
                // than the at most about 1.37 Base58 digits that each byte needs.
                int capacity = digits.length * 2;
                char[] encoded = new char[capacity];
                int inputStart = zeros;
                int outputStart = capacity;
                // Long division from base 256 to base 58. Each pass leaves the quotient in digits
                // and emits one remainder; once the byte at inputStart turns zero, later passes
                // start one byte further on.
                while (inputStart < digits.length) {
                    outputStart--;
                    int remainder = 0;
                    for (int k = inputStart; k < digits.length; k++) {
                        int digit = remainder * 256 + (digits[k] & 0xff);
                        digits[k] = (byte) (digit / 58);
                        remainder = digit % 58;
                    }
                    encoded[outputStart] = Base58.alphabet[remainder];
                    if (digits[inputStart] == 0) {
                        inputStart++;
                    }
                }
                char zeroChar = Base58.zeroChar;
                while (outputStart < capacity && encoded[outputStart] == zeroChar) {
                    outputStart++;
                }
                // Each leading zero byte, which the division skipped, becomes one zero character
                // in front of the result.
                while (--zeros >= 0) {
                    outputStart--;
                    encoded[outputStart] = zeroChar;
                }
                peerIdText = new String(encoded, outputStart, capacity - outputStart);
            } else {
                peerIdText = "";
            }
            addressHolder.peerIdView.setText(peerIdText);

            addressHolder.imageView.setImageResource(R.drawable.server_network);

            String hostAddress = InetAddress.getByAddress(connection.address).getHostAddress();
            Objects.requireNonNull(hostAddress);
            addressHolder.addressView.setText(hostAddress
                    + ":" + connection.port);

        } catch (Throwable throwable) {
            // ignore
        }
    }

    @Override
    public final CardHolder onCreateViewHolder(RecyclerView parent, int viewType) {
        return new PeerAddressViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public final int getItemLayout() {
        return R.layout.card_peeraddr;
    }

}
