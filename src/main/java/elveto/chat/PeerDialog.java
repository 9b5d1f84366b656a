/*
 * Lists the customer-service groups passed under "Peers" in its arguments. When one is tapped, it
 * starts ChatActivity with that group's id as "PeerId", the extra ChatActivity reads to begin its
 * session.
 */
package elveto.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.moor.imkf.model.entity.Peer;

import java.util.List;

/**
 * 有多个客服组时让用户选一个，选中后进入与该组的聊天
 */
public class PeerDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The caller must put a serializable List of Peer under this key.
        final List<Peer> peers = (List<Peer>) getArguments().getSerializable("Peers");
        String[] names = new String[peers.size()];
        // Names are copied in list order, so the tapped index which points at the same Peer in
        // both the array and the list.
        for (int i = 0; i < names.length; i++) {
            names[i] = peers.get(i).getName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("选择客服")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                        chatIntent.putExtra("PeerId", peers.get(which).getId());
                        startActivity(chatIntent);
                    }
                })
                .create();
    }
}
