/*
 * Binds each ServiceBean to a row for a service the user released, showing its title, release
 * date, fee with 元 and sales count.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.utils.DateUtil;

import java.util.List;

public class MyReleaseServiceAdapter extends HBSBaseAdapter<ServiceBean> {

    public MyReleaseServiceAdapter(Context mContext, List<ServiceBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        // Reused rows keep their inflated layout; every text below is written again on each bind.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_my_release_service, null);
        }
        TextView tv_service_name = getViewById(convertView, R.id.tv_item_service_name);
        TextView tv_release_time = getViewById(convertView, R.id.tv_item_release_time);
        TextView tv_price = getViewById(convertView, R.id.tv_item_price);
        TextView tv_sold_num = getViewById(convertView, R.id.tv_item_sold_num);
        ServiceBean bean = getItem(position);
        tv_service_name.setText(bean.title);
        // Forced visible on every bind so the date never stays hidden on a reused view.
        tv_release_time.setVisibility(View.VISIBLE);
        // createTime goes through DateUtil.longToString with the pattern yyyy.MM.dd, so the text
        // is "发布于" followed by year, month and day separated by dots.
        tv_release_time.setText("发布于" + DateUtil.longToString(bean.createTime, "yyyy.MM.dd"));
        tv_price.setText(bean.fee+"元");
        tv_sold_num.setText("已售出" + bean.salesCount + "份");
        return convertView;
    }

}
