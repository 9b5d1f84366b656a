/*
 * Gives a pager one full-size ImageView per drawable id in imgIds. The RecyclingPagerAdapter base
 * passes back a recycled view when one is free, so only the image resource is swapped.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.finalteam.toolsfinal.adapter.RecyclingPagerAdapter;

/**
 * 设置首页：每页一张栏目预览图
 */
public class SettingMainAdapter extends RecyclingPagerAdapter {
    private Context context;
    private int[] imgIds;

    public SettingMainAdapter(Context context, int[] imgIds) {
        this.context = context;
        this.imgIds = imgIds;
    }

    @Override
    public int getCount() {
        return imgIds.length;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        // A new ImageView is built only when nothing is recycled; FIT_CENTER scales the whole
        // picture inside the page while keeping its aspect ratio.
        if (view == null) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view = imageView;
        }
        ((ImageView) view).setImageResource(imgIds[position]);
        return view;
    }
}
