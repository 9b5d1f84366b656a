/*
 * Feeds banner pages to a pager from a list of BannerBean, each page a FIT_XY ImageView reused
 * through a tag-held ViewHolder. When the loop flag is on and the list is non-empty, getCount
 * reports Integer.MAX_VALUE and getView maps each position onto a banner with modulo size, so
 * swiping never reaches an end. Taps go to the optional ImageOnItemClickListener.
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
 * Desction: 广告adapter
 */
public class AdvAdapter extends RecyclingPagerAdapter {
    private Context context;

    private boolean isInfiniteLoop = true;  //是否开启无线循环
    /**
     * Fixed at construction, so later changes to the list are not reflected here, though getCount
     * with the loop off reads mList.size() directly.
     */
    private int size;
    private ImageOnItemClickListener mImageOnClickListener;//点击回调
    private List<BannerBean> mList;

    public AdvAdapter(Context context, List<BannerBean> list) {
        this.context = context;
        this.mList = list;
        this.size = list.size();//实际长度
    }

    /**
     * 设置回调监听
     *
     * @param imageOnClickListener
     */
    public void setImageOnItemClickListener(ImageOnItemClickListener imageOnClickListener) {
        this.mImageOnClickListener = imageOnClickListener;
    }

    /**
     * With the loop on and at least one banner, the pager sees Integer.MAX_VALUE pages and
     * positions wrap onto the real banners.
     */
    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop && size > 0 ? Integer.MAX_VALUE : mList.size();
    }

    /**
     * get really position
     *
     * @param position
     * @return
     */
    private int getPosition(int position) {
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            holder.imageView = new ImageView(context);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);  //设置ImageView的ScaleType属性
            view = holder.imageView;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Wraps the pager position onto the list: with 3 banners, position 7 shows banner 7 % 3 =
        // 1. With the loop off, positions stay below size, so the modulo leaves them unchanged.
        final BannerBean bannerBean = mList.get(position%size);
        final ViewHolder finalHolder = holder;
        // Set on every bind so a recycled view reports its current banner; the listener gets the
        // raw pager position, not the wrapped index.
        holder.imageView.setOnClickListener(new View.OnClickListener() {  //条目点击监听
            @Override
            public void onClick(View v) {
                if (null != mImageOnClickListener) {
                    mImageOnClickListener.onImageItemClick(finalHolder.imageView, bannerBean, position, bannerBean.advJumpUrl);
                }
            }
        });
        ImageUtil.displayImage(context, bannerBean.advUrl, R.mipmap.ic_ad_bg, R.mipmap.ic_ad_bg, holder.imageView);

        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained; getCount reads the flag on each call.
     */
    public AdvAdapter setInfiniteLoop(boolean infiniteLoop) {
        isInfiniteLoop = infiniteLoop;
        return this;
    }


    /**
     * 图片点击事件回调
     */
    public interface ImageOnItemClickListener {
        public void onImageItemClick(View view, BannerBean bannerBean, int position, String url);
    }
}
