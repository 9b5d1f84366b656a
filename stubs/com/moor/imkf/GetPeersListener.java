// Stand-in for 7moor's GetPeersListener: the customer-service peers, told on the main thread.
package com.moor.imkf;

import com.moor.imkf.model.entity.Peer;

import java.util.List;

public interface GetPeersListener {

    void onSuccess(List<Peer> peers);

    void onFailed();
}
