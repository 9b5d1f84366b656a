/*
 * Renders service rows with a cover image, title, shop name, city, price in 元 and a sales count
 * built from a string resource. A recycled row is reused when one is given, and every shown field
 * is overwritten from the ServiceBean at that position.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.utils.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 功能：服务列表的适配器
 */

public class ServiceListAdapter extends HBSBaseAdapter<ServiceBean> {
    public ServiceListAdapter(Context mContext, List<ServiceBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_service_list, null);
        }
        RoundedImageView iv_img = (RoundedImageView) getViewById(convertView, R.id.iv_img);
        TextView tv_title = (TextView) getViewById(convertView, R.id.tv_title);
        TextView tv_shop_name = (TextView) getViewById(convertView, R.id.tv_shop_name);
        TextView tv_location = (TextView) getViewById(convertView, R.id.tv_location);
        TextView tv_num = (TextView) getViewById(convertView, R.id.tv_num);
        TextView tv_price = (TextView) getViewById(convertView, R.id.tv_price);

        ServiceBean bean = getItem(position);
        // No target size is passed here, unlike the sized cover load used for the released-service
        // rows.
        ImageUtil.displayImage(mContext, bean.cover, iv_img);
        tv_title.setText(bean.title);
        tv_shop_name.setText(bean.shopName);
        tv_location.setText(bean.svrCity);
        // The price is fee followed by the "元" suffix.
        tv_price.setText(bean.fee + "元");
        // The sell_str resource is the format pattern and salesCount is its only argument, so the
        // pattern's placeholder must suit salesCount's type.
        tv_num.setText(String.format(mContext.getResources().getString(R.string.sell_str), bean.salesCount));

        return convertView;
    }
}
