/*
 * Binds each ServiceBean to one row layout showing the cover image, title, distance text from
 * getDistance, a star rating from score, the fee and the sales count.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.utils.ImageUtil;

import java.util.List;

public class BangBangMainAdapter extends HBSBaseAdapter<ServiceBean> {

    public BangBangMainAdapter(Context mContext, List<ServiceBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) convertView = View.inflate(mContext, R.layout.bangbang_item,null);
        ImageView iv_photo = getViewById(convertView, R.id.iv_photo);
        TextView tv_name = getViewById(convertView, R.id.tv_name);
        TextView tv_distance = getViewById(convertView, R.id.tv_distance);
        RatingBar rb_xing = getViewById(convertView, R.id.rb_xing);
        TextView tv_sell_number = getViewById(convertView, R.id.tv_sell_number);
        TextView tv_time = getViewById(convertView, R.id.tv_time);
        TextView tv_fee = getViewById(convertView, R.id.tv_fee);
        ServiceBean serviceBean = mList.get(position);
        tv_name.setText(serviceBean.title);
        tv_distance.setText(serviceBean.getDistance());
        // setRating takes a float, so score is narrowed to float.
        rb_xing.setRating((float) serviceBean.score);
        ImageUtil.displayImage(mContext,serviceBean.cover,iv_photo);
        // Both numbers are joined into display strings: the fee gets a unit suffix, and salesCount
        // is wrapped in fixed prefix and suffix text.
        tv_fee.setText(serviceBean.fee+"元");
        tv_sell_number.setText("共售出"+serviceBean.salesCount+"笔");
        return convertView;
    }
}
