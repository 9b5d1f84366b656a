/*
 * Loads each NineGridView image through ImageUtil, choosing a network or local-file source from
 * the url string. The target size is a third of DensityUtil.getWidth, converted with dip2px.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;
import com.lzy.ninegrid.NineGridView;

import java.io.File;

/**
 *
 *  NineGridView 的 ImageLoader 实现
 *
 */
public class PicassoDisoplayImageLoader implements NineGridView.ImageLoader {

    @Override
    public void onDisplayImage(final Context context, final ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            if ((url.contains("http://") || url.contains("https://"))) {
                ImageUtil.displayImage(context, url, imageView,
                        DensityUtil.dip2px(context,DensityUtil.getWidth(context)/3),
                        DensityUtil.dip2px(context,DensityUtil.getWidth(context)/3));
            } else {
                ImageUtil.displayImage(context, new File(url), imageView,
                        DensityUtil.dip2px(context,DensityUtil.getWidth(context)/3),
                        DensityUtil.dip2px(context,DensityUtil.getWidth(context)/3));
            }
        }
    }

    @Override
    public Bitmap getCacheImage(String url) {
        // No cached bitmap is offered to the grid.
        return null;
    }
}
