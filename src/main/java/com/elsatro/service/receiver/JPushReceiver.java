/*
 * Turns JPush custom-message and notification broadcasts into a JpushBean and posts it on the
 * default EventBus for any subscriber. Other broadcast actions, and intents without extras, are
 * dropped before any parsing.
 */
package com.elsatro.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.bean.JpushBean;
import com.moor.imkf.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的自定义消息和通知：附加字段(type、id、status...)转成JpushBean，发到EventBus，
 * 聊天、应答、订单页面据此刷新
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || !(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
                || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))) {
            return;
        }
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // An absent or empty extras string gives an empty bean instead of a parse, so the fields
        // below can be written either way.
        JpushBean bean = TextUtils.isEmpty(extra) ? new JpushBean() : JSON.parseObject(extra, JpushBean.class);
        if (bean.content == null) {
            // Custom messages carry their text under EXTRA_MESSAGE and notifications under
            // EXTRA_ALERT; this runs only when the extras JSON gave no content of its own.
            bean.content = bundle.containsKey(JPushInterface.EXTRA_MESSAGE)
                    ? bundle.getString(JPushInterface.EXTRA_MESSAGE) : bundle.getString(JPushInterface.EXTRA_ALERT);
        }
        // Bundle.getInt returns 0 when the key is absent, which is what custom messages without a
        // notification get.
        bean.notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        EventBus.getDefault().post(bean);
    }
}
