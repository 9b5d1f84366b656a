/*
 * Adapter for an endlessly looping image banner: it reports Integer.MAX_VALUE pages and maps each
 * position onto the list by modulo. Each page is a recycled ImageView that loads the bean's
 * imageUrl through ImageUtil and passes taps to an optional listener along with the bean and its
 * url.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.finalteam.toolsfinal.adapter.RecyclingPagerAdapter;

import com.elsatro.service.R;
import com.elsatro.service.bean.BannerBean;
import com.elsatro.service.utils.ImageUtil;

import java.util.List;

/**
 * 轮播图adapter，显示BannerBean.imageUrl，点击回调BannerBean.url
 */
public class BannerPagerAdapter extends RecyclingPagerAdapter {
    private Context context;
    private List<BannerBean> mList;
    private ImageOnItemClickListener mImageOnClickListener;

    public BannerPagerAdapter(Context context, List<BannerBean> list) {
        this.context = context;
        this.mList = list;
    }

    public void setImageOnItemClickListener(ImageOnItemClickListener imageOnClickListener) {
        this.mImageOnClickListener = imageOnClickListener;
    }

    /**
     * 无限循环，位置对列表长度取余
     */
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        // RecyclingPagerAdapter hands back an earlier view when one is free; a new ImageView is
        // made only otherwise.
        if (view == null) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view = imageView;
        }
        final ImageView imageView = (ImageView) view;
        // Example: with 3 banners, position 7 shows index 1. The list must hold at least one item,
        // since the modulo divides by its size.
        final BannerBean bannerBean = mList.get(position % mList.size());
        // Set again on every bind because a recycled view would otherwise keep the old position
        // and bean; the raw position is passed, not the list index.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after binding still gets the tap.
                if (mImageOnClickListener != null) {
                    mImageOnClickListener.onImageItemClick(imageView, bannerBean, position, bannerBean.url);
                }
            }
        });
        ImageUtil.displayImage(context, bannerBean.imageUrl, R.mipmap.ic_ad_bg, R.mipmap.ic_ad_bg, imageView);
        return view;
    }

    public interface ImageOnItemClickListener {
        void onImageItemClick(View view, BannerBean bannerBean, int position, String url);
    }
}
