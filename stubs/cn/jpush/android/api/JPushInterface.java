// Stand-in for JPush's JPushInterface (push service): records what it is told, no network.
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class JPushInterface {
    /** What JPush broadcasts to the app's receiver, and the extras it carries. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    /** Every call in order, e.g. "onResume:WelcomeActivity", "stopPush", "clearNotificationById:3". */
    private static final List<String> calls = new ArrayList<>();
    private static boolean pushStopped;

    /** What the app has told the push service so far (a copy), for tests and logs. */
    public static synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    private static synchronized void record(String call) {
        calls.add(call);
    }

    public static void init(Context context) {
        record("init");
    }

    public static void onResume(Context context) {
        record("onResume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause:" + context.getClass().getSimpleName());
    }

    public static void stopPush(Context context) {
        synchronized (JPushInterface.class) {
            pushStopped = true;
        }
        record("stopPush");
    }

    public static void resumePush(Context context) {
        synchronized (JPushInterface.class) {
            pushStopped = false;
        }
        record("resumePush");
    }

    public static synchronized boolean isPushStopped(Context context) {
        return pushStopped;
    }

    /** Binds this device to the app's user; sequence is the caller's own request number. */
    public static void setAlias(Context context, int sequence, String alias) {
        record("setAlias:" + alias);
    }

    public static void clearNotificationById(Context context, int notificationId) {
        record("clearNotificationById:" + notificationId);
    }
}
