/*
 * Keeps one process-wide helper around the JPushInterface push library that holds only the
 * application context. registerJpush resumes push if it was stopped, then binds the given user id
 * as the device alias.
 */
package com.elsatro.service.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送：登录用户用自己的id作为别名，推送按用户送达
 */
public class JpushUtils {

    private static JpushUtils instance;
    private final Context mContext;
    private int sequence = 0;

    private JpushUtils(Context context) {
        // Takes the application context so the singleton never keeps the passed Activity alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized JpushUtils getInstance(Context context) {
        if (instance == null) {
            instance = new JpushUtils(context);
        }
        return instance;
    }

    /**
     * 注册推送：退出登录时推送被停止，这里先恢复，再把别名设为用户id
     */
    public void registerJpush(String userId) {
        if (JPushInterface.isPushStopped(mContext)) {
            JPushInterface.resumePush(mContext);
        }
        // Each call on this instance uses the next sequence number: 1, 2, 3 and so on.
        JPushInterface.setAlias(mContext, ++sequence, userId);
    }
}
