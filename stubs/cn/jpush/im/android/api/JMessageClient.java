// Stand-in for JMessage's JMessageClient: an in-memory chat service for the running app. Users
// (with passwords), each user's conversations and their messages are kept in static memory; one
// user is signed in at a time. Callbacks are answered asynchronously on the main thread with
// JMessage's result codes (0 = ok), and a message that reaches the signed-in user is posted as a
// MessageEvent to the event receivers, on the main thread.
package cn.jpush.im.android.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JMessageClient {
    private static final int NOT_LOGGED_IN = 871300;
    private static final int INVALID_PARAMETERS = 871301;
    private static final int INVALID_USERNAME = 871303;
    private static final int INVALID_PASSWORD = 871304;
    private static final int FILE_NOT_FOUND = 871309;
    private static final int LOGIN_USER_NOT_EXIST = 801003;
    private static final int LOGIN_WRONG_PASSWORD = 801004;
    private static final int USER_EXIST = 898001;
    private static final int NO_SUCH_USER = 898002;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Object LOCK = new Object();
    private static final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
    private static final Map<String, String> passwords = new HashMap<String, String>();
    /** owner user name -> (target user name -> conversation), in the order they began */
    private static final Map<String, Map<String, Conversation>> conversations =
            new HashMap<String, Map<String, Conversation>>();
    private static volatile String appKey;
    private static volatile UserInfo myInfo;

    /** Reads the app key from the manifest's JPUSH_APPKEY meta-data; users registered later carry it. */
    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("JPUSH_APPKEY") != null) {
                appKey = String.valueOf(info.metaData.get("JPUSH_APPKEY"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            appKey = null;
        }
    }

    public static void register(String userName, String password, BasicCallback callback) {
        synchronized (LOCK) {
            if (TextUtils.isEmpty(userName)) {
                answer(callback, INVALID_USERNAME, "Invalid username.");
            } else if (TextUtils.isEmpty(password)) {
                answer(callback, INVALID_PASSWORD, "Invalid password.");
            } else if (users.containsKey(userName)) {
                answer(callback, USER_EXIST, "User exist");
            } else {
                users.put(userName, new UserInfo(userName, appKey));
                passwords.put(userName, password);
                answer(callback, 0, "Success");
            }
        }
    }

    public static void login(String userName, String password, BasicCallback callback) {
        synchronized (LOCK) {
            UserInfo user = userName == null ? null : users.get(userName);
            if (user == null) {
                answer(callback, LOGIN_USER_NOT_EXIST, "user not exist");
            } else if (!passwords.get(userName).equals(password)) {
                answer(callback, LOGIN_WRONG_PASSWORD, "invalid password");
            } else {
                myInfo = user;
                answer(callback, 0, "Success");
            }
        }
    }

    public static void logout() {
        myInfo = null;
    }

    /** The signed-in user, or null. */
    public static UserInfo getMyInfo() {
        return myInfo;
    }

    /** Copies the given field of info onto the signed-in user. The callback may be null. */
    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        UserInfo me = myInfo;
        if (me == null) {
            answer(callback, NOT_LOGGED_IN, "Have not logged in.");
        } else if (field == null || info == null) {
            answer(callback, INVALID_PARAMETERS, "Invalid parameters.");
        } else {
            if (field == UserInfo.Field.nickname) {
                me.setNickname(info.getNickname());
            }
            answer(callback, 0, "Success");
        }
    }

    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        UserInfo me = myInfo;
        if (me == null) {
            answer(callback, NOT_LOGGED_IN, "Have not logged in.");
        } else if (avatar == null || !avatar.isFile()) {
            answer(callback, FILE_NOT_FOUND, "Attached file not found.");
        } else {
            me.setAvatarFile(avatar);
            answer(callback, 0, "Success");
        }
    }

    public static void getUserInfo(String userName, String appKey, final GetUserInfoCallback callback) {
        final UserInfo user = findUser(userName, appKey);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callback.gotResult(NO_SUCH_USER, "No such user", null);
                } else {
                    callback.gotResult(0, "Success", user);
                }
            }
        });
    }

    /** The signed-in user's conversations in the order they began; empty when no one is signed in. */
    public static List<Conversation> getConversationList() {
        synchronized (LOCK) {
            UserInfo me = myInfo;
            if (me == null || !conversations.containsKey(me.getUserName())) {
                return new ArrayList<Conversation>();
            }
            return new ArrayList<Conversation>(conversations.get(me.getUserName()).values());
        }
    }

    /** The signed-in user's conversation with that user, or null if none has begun. */
    public static Conversation getSingleConversation(String userName, String appKey) {
        synchronized (LOCK) {
            UserInfo me = myInfo;
            UserInfo target = findUser(userName, appKey);
            if (me == null || target == null || !conversations.containsKey(me.getUserName())) {
                return null;
            }
            return conversations.get(me.getUserName()).get(target.getUserName());
        }
    }

    /** A text message from the signed-in user, to be sent with sendMessage. */
    public static Message createSingleTextMessage(String userName, String appKey, String text) {
        return new Message(myInfo, userName, appKey, new TextContent(text));
    }

    /** An image message from the signed-in user, to be sent with sendMessage. */
    public static Message createSingleImageMessage(String userName, String appKey, File imageFile)
            throws FileNotFoundException {
        if (imageFile == null || !imageFile.isFile()) {
            throw new FileNotFoundException(String.valueOf(imageFile));
        }
        return new Message(myInfo, userName, appKey, new ImageContent(imageFile));
    }

    /**
     * Puts the message in the sender's conversation with the target and a copy of it in the
     * target's conversation with the sender, counted unread there. The message's send-complete
     * callback gets the result.
     */
    public static void sendMessage(Message message) {
        BasicCallback callback = message.getOnSendCompleteCallback();
        synchronized (LOCK) {
            UserInfo me = myInfo;
            UserInfo target = findUser(message.getTargetID(), message.getTargetAppKey());
            if (me == null || message.getFromUser() != me) {
                answer(callback, NOT_LOGGED_IN, "Have not logged in.");
                return;
            }
            if (target == null) {
                answer(callback, NO_SUCH_USER, "No such user");
                return;
            }
            conversation(me, target).addMessage(message, false);
            final Message received = new Message(me, target.getUserName(), target.getAppKey(),
                    message.getContent().copyForReceiver());
            conversation(target, me).addMessage(received, true);
            answer(callback, 0, "Success");
            if (target == myInfo) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MessageEvent(received));
                    }
                });
            }
        }
    }

    /** The receiver's onEvent / onEventMainThread(MessageEvent) is called for each message that arrives. */
    public static void registerEventReceiver(Object receiver) {
        EventBus.getDefault().register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        EventBus.getDefault().unregister(receiver);
    }

    /** An empty app key means this app's own. */
    private static UserInfo findUser(String userName, String key) {
        synchronized (LOCK) {
            UserInfo user = userName == null ? null : users.get(userName);
            if (user == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(user.getAppKey())
                    || key.equals(user.getAppKey())) {
                return user;
            }
            return null;
        }
    }

    private static Conversation conversation(UserInfo owner, UserInfo target) {
        Map<String, Conversation> own = conversations.get(owner.getUserName());
        if (own == null) {
            own = new LinkedHashMap<String, Conversation>();
            conversations.put(owner.getUserName(), own);
        }
        Conversation conversation = own.get(target.getUserName());
        if (conversation == null) {
            conversation = new Conversation(target);
            own.put(target.getUserName(), conversation);
        }
        return conversation;
    }

    private static void answer(final BasicCallback callback, final int code, final String desc) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, desc);
            }
        });
    }
}
