/*
 * Binds each MessageBean to a message row with its title, its content, and its creation time
 * formatted as "yyyy-MM-dd HH:mm". A reused row is refilled when one is offered.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.MessageBean;
import com.elsatro.service.utils.DateUtil;

import java.util.List;

public class MessageAdapter extends HBSBaseAdapter<MessageBean> {
    public MessageAdapter(Context mContext, List<MessageBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_message, null);
        }
        // The bean comes from getItem, so the position must lie within the base adapter's item
        // range.
        MessageBean bean = getItem(position);
        TextView tv_type = getViewById(convertView, R.id.tv_type);
        TextView tv_time = getViewById(convertView, R.id.tv_time);
        TextView tv_content = getViewById(convertView, R.id.tv_content);
        tv_type.setText(bean.title);
        tv_time.setText(DateUtil.longToString(bean.createTime, "yyyy-MM-dd HH:mm"));
        tv_content.setText(bean.content);
        return convertView;
    }
}
