// Stand-in for 7moor's IMChatManager: an in-memory customer-service chat for the running app.
// init signs a visitor in to an access id (it fails when the host, access id or user id is empty);
// beginSession picks the group the visitor talks to; the visitor's messages with each group are
// kept in memory. getPeers answers the customer-service groups (peers)
// that 7moor's staff set up for the access id, kept in the seed file peers.json beside this file.
// Listeners are told on the main thread.
package com.moor.imkf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.moor.imkf.model.entity.FromToMessage;
import com.moor.imkf.model.entity.Peer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMChatManager {
    private static final IMChatManager INSTANCE = new IMChatManager();
    /** The customer-service groups staff set up for the access id (peers.json). */
    private static final List<Peer> PEERS = new ArrayList<Peer>();

    static {
        try {
            JSONArray peers = JSON.<JSONObject>parseObject(IMChatManager.class.getResourceAsStream("peers.json"), JSONObject.class).getJSONArray("peers");
            for (int i = 0; i < peers.size(); i++) {
                PEERS.add(new Peer(peers.getJSONObject(i).getString("id"), peers.getJSONObject(i).getString("name")));
            }
        } catch (IOException e) {
            throw new IllegalStateException("peers.json: " + e);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    /** user id and peer id -> that visitor's messages with that group, oldest first */
    private final Map<String, List<FromToMessage>> messages = new HashMap<String, List<FromToMessage>>();
    private volatile InitListener initListener;
    private volatile String userId;
    private volatile String peerId;

    public static IMChatManager getInstance() {
        return INSTANCE;
    }

    public void setOnInitListener(InitListener listener) {
        initListener = listener;
    }

    public void init(Context appContext, String host, String accessId, String userName, String userId) {
        final boolean ok = !TextUtils.isEmpty(host) && !TextUtils.isEmpty(accessId)
                && !TextUtils.isEmpty(userId);
        this.userId = ok ? userId : null;
        final InitListener listener = initListener;
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.oninitSuccess();
                } else {
                    listener.onInitFailed();
                }
            }
        });
    }

    /** Fails until init has succeeded. */
    public void getPeers(final GetPeersListener listener) {
        final boolean ok = userId != null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onSuccess(new ArrayList<Peer>(PEERS));
                } else {
                    listener.onFailed();
                }
            }
        });
    }

    /** Later messages go to and come from the given customer-service group. */
    public void beginSession(String peerId) {
        this.peerId = peerId;
    }

    /** Stores the message as sent by the signed-in visitor now; fails until init has succeeded. */
    public void sendMessage(FromToMessage message, final ChatListener listener) {
        final boolean ok;
        synchronized (messages) {
            String user = session();
            ok = user != null;
            if (ok) {
                message.userType = "0";
                message.when = System.currentTimeMillis();
                List<FromToMessage> list = messages.get(user);
                if (list == null) {
                    list = new ArrayList<FromToMessage>();
                    messages.put(user, list);
                }
                list.add(message);
            }
        }
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onSuccess();
                } else {
                    listener.onFailed();
                }
            }
        });
    }

    /** The signed-in visitor's messages with the session's group, oldest first. */
    public List<FromToMessage> getMessages() {
        synchronized (messages) {
            String user = session();
            List<FromToMessage> list = user == null ? null : messages.get(user);
            return list == null ? new ArrayList<FromToMessage>() : new ArrayList<FromToMessage>(list);
        }
    }

    private String session() {
        String user = userId;
        return user == null ? null : user + "/" + peerId;
    }
}
