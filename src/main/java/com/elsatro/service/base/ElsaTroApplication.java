/*
 * Starts the app's shared services as soon as the process comes up: push, IM, the gallery picker
 * with a Picasso loader, the nine-grid image loader and Universal Image Loader. It also stores
 * itself in a static field so code without a Context can reach the Application.
 */
package com.elsatro.service.base;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.elsatro.service.widget.GalleryFinal.GalleryConfig;
import com.elsatro.service.widget.GalleryFinal.PicassoImageLoader;
import com.elsatro.service.widget.PicassoDisoplayImageLoader;
import com.lzy.ninegrid.NineGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化推送、IM、图片选择器、九宫格图片和图片加载
 */
public class ElsaTroApplication extends Application {

    /**
     * Set only in onCreate, so getInstance returns null before the Application has been created.
     */
    private static ElsaTroApplication instance;

    /**
     * 七陌客服SDK是否已初始化成功（由客服入口设置）
     */
    public static boolean isKFSDK = false;

    public static ElsaTroApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK setup so any code those calls reach can already use getInstance.
        instance = this;
        //极光推送
        JPushInterface.init(this);
        //极光IM
        JMessageClient.init(this);
        //图片选择
        GalleryConfig.initCoreConfig(this, new PicassoImageLoader(), GalleryConfig.initThemeConfig(),
                GalleryConfig.initFunctionConfig(), false);
        //九宫格图片
        NineGridView.setImageLoader(new PicassoDisoplayImageLoader());
        //图片加载
        if (!ImageLoader.getInstance().isInited()) {
            // The isInited guard matters because ImageLoader is a process-wide singleton whose
            // init is meant to happen once; the default configuration is used.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }
}
