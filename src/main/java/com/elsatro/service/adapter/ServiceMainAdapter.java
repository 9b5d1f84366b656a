/*
 * Renders service cards with a cover image, a verified-shop badge, title, price, sales count, star
 * rating, score text, distance, and up to three tags joined by spaces. A recycled row is reused
 * when one is given, and every shown field is reset from the ServiceBean at that position.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.utils.ImageUtil;

import java.util.List;

public class ServiceMainAdapter extends HBSBaseAdapter<ServiceBean> {


    public ServiceMainAdapter(Context mContext, List<ServiceBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_service_main, null);
        }
        ServiceBean mServeiceBean = mList.get(position);
        ImageView iv_photo = (ImageView) getViewById(convertView, R.id.iv_photo);
        ImageView iv_renzheng = (ImageView) getViewById(convertView, R.id.iv_renzheng);
        TextView tv_shopname = (TextView) getViewById(convertView, R.id.tv_shopname);
        TextView tv_tag = (TextView) getViewById(convertView, R.id.tv_tag);
        LinearLayout layout_rt = (LinearLayout) getViewById(convertView, R.id.layout_rt);
        TextView tv_score = (TextView) getViewById(convertView, R.id.tv_score);
        TextView tv_select = (TextView) getViewById(convertView, R.id.tv_select);
        TextView tv_new_price = (TextView) getViewById(convertView, R.id.tv_new_price);
        TextView tv_distance = (TextView) getViewById(convertView, R.id.tv_distance);
        RatingBar rb_xing = (RatingBar) getViewById(convertView, R.id.rb_xing);

        // The badge shows only when shopIsVerify equals 1; any other value hides it.
        if (mServeiceBean.shopIsVerify == 1) {
            iv_renzheng.setVisibility(View.VISIBLE);
        } else {
            iv_renzheng.setVisibility(View.GONE);
        }
        ImageUtil.displayImage(mContext,mServeiceBean.cover, iv_photo);
        tv_shopname.setText(mServeiceBean.title);
        // fee is turned into text by concatenation, with no currency suffix on this card.
        tv_new_price.setText(mServeiceBean.fee + "");
        tv_select.setText(mServeiceBean.salesCount + "人选它");
        // layout_rt is emptied on every bind and nothing is added to it here, so it stays empty.
        layout_rt.removeAllViews();
        //加星显示
        rb_xing.setRating((float) mServeiceBean.score);

        // The tag text is cleared first, so a recycled row whose bean has null tags does not show
        // the previous item's tags.
        tv_tag.setText("");
        int count = 0;
        if (mServeiceBean.tags != null) {
            String tagstr = "";
            if( count <= 2){
                // After three tags count reaches 3, and the next iteration breaks, so tags [a, b,
                // c, d] become "a b c " with a trailing space.
                for (String tag : mServeiceBean.tags) {
                    if (count > 2) break;
                    tagstr += tag + " ";
                    count++;
                }
            }
            tv_tag.setText(tagstr);
        }

        tv_distance.setText(mServeiceBean.getDistance());


        // The same score that drives the stars is shown with the "分" suffix.
        tv_score.setText(mServeiceBean.score + "分");

        return convertView;
    }
}
