/*
 * Renders one standard item per row of the nested detail list: a numbered description and an
 * optional image stretched to screen width. The image source is taken as a web URL or a local file
 * path, depending on the text of imgUrl.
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
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;

import java.io.File;
import java.util.List;

public class StandarContetntAdapter extends HBSBaseAdapter<ItemBean> {

    public StandarContetntAdapter(Context mContext, List<ItemBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.item_standarcontent, null);
        }
        TextView tv_content = (TextView) getViewById(convertView,R.id.tv_content);
        ImageView iv_image = (ImageView) getViewById(convertView,R.id.iv_image);

        ItemBean bean= getItem(position);
        // Numbering is 1-based, so position 0 shows "1、 " before the description.
        tv_content.setText((position + 1) + "、 " + bean.description);
        tv_content.setVisibility(View.VISIBLE);
        //图片属性设置
        int screenWidth=DensityUtil.getWidth(mContext);
        ViewGroup.LayoutParams lp = iv_image.getLayoutParams();
        // Width is the full screen width and height wraps the content; the max height of five
        // screen widths caps very tall images, e.g. a 1080 px screen allows up to 5400 px.
        lp.width = screenWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        iv_image.setLayoutParams(lp);
        iv_image.setMaxWidth(screenWidth);
        iv_image.setMaxHeight(screenWidth*5);
        if (!TextUtils.isEmpty(bean.imgUrl)) {
            iv_image.setVisibility(View.VISIBLE);
            ImageUtil.displayImage(mContext, bean.imgUrl, iv_image);
            // Any value without an http or https scheme is treated as a local path and loaded
            // through File.
            if (bean.imgUrl.contains("http://") || bean.imgUrl.contains("https://")) {
                ImageUtil.displayImage(mContext, bean.imgUrl, iv_image);
            }else {
                ImageUtil.displayImage(mContext, new File(bean.imgUrl), iv_image);
            }
        } else {
            // GONE, so recycled rows without an image take no space.
            iv_image.setVisibility(View.GONE);
        }
        return convertView;
    }
}
