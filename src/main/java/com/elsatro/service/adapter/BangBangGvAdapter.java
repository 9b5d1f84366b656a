/*
 * Shows at most the first four ShopBean entries in a grid. Each cell binds the recommendation
 * name, description and logo, and the name text color is chosen by position.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.utils.ImageUtil;

import java.util.List;

public class BangBangGvAdapter extends HBSBaseAdapter<ShopBean> {

    public BangBangGvAdapter(Context mContext, List<ShopBean> mList) {
        super(mContext, mList);
    }

    /**
     * Caps the count at four, so 6 items show as 4 and 3 items stay 3. makeView therefore only
     * sees positions 0 to 3.
     */
    @Override
    public int getCount() {
        return super.getCount()<=4?super.getCount():4;
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = View.inflate(mContext, R.layout.bangbang_grid_item, null);
        TextView tv_name = getViewById(convertView, R.id.tv_name);
        TextView tv_contet = getViewById(convertView, R.id.tv_contet);
        ImageView civ_user_img = getViewById(convertView, R.id.civ_user_img);
        ShopBean shopBean = mList.get(position);
        tv_name.setText(shopBean.recommendName);
        tv_contet.setText(shopBean.recommendDesc);
        ImageUtil.displayImage(mContext,shopBean.logo,civ_user_img);

        // Each of the four allowed positions sets its own fixed color. Because every reachable
        // position sets one, a recycled cell never keeps the color of another position.
        if (position == 0) {
            tv_name.setTextColor(Color.parseColor("#aacd03"));
        } else if (position == 1) {
            tv_name.setTextColor(Color.parseColor("#ef857d"));
        } else if (position == 2) {
            tv_name.setTextColor(Color.parseColor("#5ec2d0"));
        } else if (position == 3) {
            tv_name.setTextColor(Color.parseColor("#d9b765"));
        }
        return convertView;
    }
}
