/*
 * Lists purchasable standards, one row per StandardBean, showing the title, price, purchase and
 * usage counts, shop name and a rounded image. Only the image reacts to taps, and it reports the
 * row position to an optional AdapterClickListener that the caller sets.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.utils.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class StandardListAdapter extends HBSBaseAdapter<StandardBean> {

    /**
     * Optional; image taps do nothing while it is null.
     */
    private AdapterClickListener listener;

    public StandardListAdapter(Context mContext, List<StandardBean> mList) {
        super(mContext, mList);
    }

    public void setAdapterClickListener(AdapterClickListener adapterClickListener) {
        listener = adapterClickListener;
    }

    @Override
    protected View makeView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_stanard_list_new, null);
        }
        StandardBean bean = getItem(position);
        RoundedImageView iv_img = (RoundedImageView) getViewById(convertView, R.id.iv_img);
        // A new listener is set on each bind, so in a recycled row the captured position matches
        // the bean now shown.
        iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.click(position);
                }
            }
        });
        TextView tv_title = (TextView) getViewById(convertView, R.id.tv_title);
        TextView tv_price = (TextView) getViewById(convertView, R.id.tv_price);
        TextView tv_buy_num = (TextView) getViewById(convertView, R.id.tv_buy_num);
        TextView tv_use_count = (TextView) getViewById(convertView, R.id.tv_use_count);
        TextView tv_shop_name = (TextView) getViewById(convertView, R.id.tv_shop_name);

        tv_title.setText(bean.title);
        // fee is concatenated as is with "元", so its own string form decides how the price looks.
        tv_price.setText(bean.fee + "元");
        tv_buy_num.setText(String.format("被购买%d次", bean.salesCount));
        tv_use_count.setText(String.format("被使用于%d个服务", bean.usedCount));
        tv_shop_name.setText(bean.shopName);
        ImageUtil.displayImage(mContext, bean.avatar, iv_img);
        return convertView;
    }

    /**
     * Receives the adapter position of the tapped image, which the caller maps back to its list.
     */
    public interface AdapterClickListener {
        void click(int position);
    }
}
