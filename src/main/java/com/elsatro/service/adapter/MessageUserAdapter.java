/*
 * Lists conversation partners, one UserMessageBean per row, with avatar, nickname, latest content,
 * time to the minute and an unread badge. Each bind refills every view, so a reused row shows only
 * the current user's data.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.UserMessageBean;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.widget.MsgView;
import com.elsatro.service.widget.UnreadMsgUtils;

import java.util.List;

/**
 * 消息用户列表
 */
public class MessageUserAdapter extends HBSBaseAdapter<UserMessageBean> {
    public MessageUserAdapter(Context mContext, List<UserMessageBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_message_user, null);
        }
        UserMessageBean userBean = getItem(position);
        ImageView riv_img = getViewById(convertView, R.id.riv_img);
        TextView tv_user_name = getViewById(convertView, R.id.tv_user_name);
        TextView tv_msg = getViewById(convertView, R.id.tv_msg);
        TextView tv_time = getViewById(convertView, R.id.tv_time);
        MsgView msgView = getViewById(convertView, R.id.msg_orders);
        tv_msg.setText(userBean.content);
        ImageUtil.displayImage(mContext, userBean.avatar, riv_img);
        tv_user_name.setText(userBean.nickName);
        tv_time.setText(DateUtil.longToString(userBean.createTime, "yyyy-MM-dd HH:mm"));
        // On every bind, the badge is first set to 0 and then to the bean's msgCount. Whatever the
        // reused MsgView showed for an earlier row is therefore overwritten before the current
        // count goes on.
        UnreadMsgUtils.show(msgView, 0);
        UnreadMsgUtils.show(msgView, userBean.msgCount);
        return convertView;
    }
}
