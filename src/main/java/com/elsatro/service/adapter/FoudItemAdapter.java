/*
 * Shows requirement cards, each with the creator's avatar and nickname, the time elapsed since
 * creation, and the fee. The card also shows the title, view and reply counts, and a distance. The
 * fee's unit is picked by payFeeType. All text comes straight from the bean at the given position,
 * bound on every call.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.ImageUtil;

import java.util.Date;
import java.util.List;

public class FoudItemAdapter extends HBSBaseAdapter<RequirementBean> {
    public FoudItemAdapter(Context mContext, List<RequirementBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_found_item, null);
        }
        ImageView civ_img = (ImageView) getViewById(convertView, R.id.civ_img);
        TextView tv_name = (TextView) getViewById(convertView, R.id.tv_name);
        TextView tv_count_down = (TextView) getViewById(convertView, R.id.tv_count_down);
        TextView tv_price = (TextView) getViewById(convertView, R.id.tv_price);
        TextView tv_title_item = (TextView) getViewById(convertView, R.id.tv_title_item);
        TextView tv_content = (TextView) getViewById(convertView, R.id.tv_content);
        TextView tv_scan = (TextView) getViewById(convertView, R.id.tv_scan);
        TextView tv_distance = (TextView) getViewById(convertView, R.id.tv_distance);

        RequirementBean bean = mList.get(position);
        // createUser is read without a null check, so every bean needs one. An empty avatar skips
        // loading and shows the default image.
        if (!TextUtils.isEmpty(bean.createUser.avatar)) {
            ImageUtil.displayImage(mContext, bean.createUser.avatar, civ_img);
        } else {
            ImageUtil.displayImage(mContext, "", civ_img);
        }
        tv_name.setText(bean.createUser.nickName);
        // The current time is passed as whole seconds since the epoch, derived from the current
        // Date.
        tv_count_down.setText(DateUtil.getTimeElapse(bean.createTime, new Date().getTime() / 1000));
        // payFeeType 1 shows the fee in 点 and anything else in 元, so a fee of 20 gives "20点" or
        // "20元".
        if (bean.payFeeType == 1) {
            tv_price.setText(bean.fee + "点");
        } else {
            tv_price.setText(bean.fee + "元");
        }

        tv_content.setText(bean.title);
        // With viewCount 12 and replyCount 3, this reads "12 浏览 · 3 回答".
        tv_scan.setText(bean.viewCount + " 浏览 · " + bean.replyCount + " 回答");
        // The distance text comes already formatted from the bean.
        tv_distance.setText(bean.getDistance());
        return convertView;
    }

}
