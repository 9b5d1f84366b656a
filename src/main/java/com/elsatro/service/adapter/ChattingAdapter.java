/*
 * Renders a two-sided conversation of UserMessageBean items. Messages with type 1 use the item_we
 * layout (WE), all others use item_ta (TA), and both bind the same text and avatar views.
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
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;

import java.util.List;

public class ChattingAdapter extends HBSBaseAdapter<UserMessageBean> {

    public static final int WE = 0;
    public static final int TA = 1;

    public ChattingAdapter(Context mContext, List<UserMessageBean> mList) {
        super(mContext, mList);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Maps message.type 1 to WE (0) and any other value, such as 0 or 2, to TA (1), which fills
     * the two slots counted by getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        UserMessageBean message = getItem(position);
        return message.type == 1 ? 0 : 1;
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        UserMessageBean message = getItem(position);
        int itemType = getItemViewType(position);
        switch (itemType) {
            case WE:
                if (convertView == null) convertView = View.inflate(mContext, R.layout.item_we, null);
                break;
            case TA:
                if (convertView == null) convertView = View.inflate(mContext, R.layout.item_ta, null);
                break;
        }
        // Both layouts must define tv_contet and civ_photo, because these lookups run after the
        // switch for either type. The avatar is requested at 48dp per side, converted to pixels
        // for the device.
        TextView tv_contet = getViewById(convertView, R.id.tv_contet);
        ImageView civ_photo = getViewById(convertView, R.id.civ_photo);
        tv_contet.setText(message.content);
        ImageUtil.displayImage(mContext,message.avatar,civ_photo, DensityUtil.dip2px(mContext,48),DensityUtil.dip2px(mContext,48));
        return convertView;
    }
}
