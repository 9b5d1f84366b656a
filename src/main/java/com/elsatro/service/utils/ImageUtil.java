/*
 * Front end for universal-image-loader: every displayImage overload funnels into display, which
 * builds options, wraps the view and optional target size, and hands off to the shared
 * ImageLoader. Local files are turned into file-scheme URIs first. The loader is set up with a
 * default configuration on first use, so callers need no setup.
 */
package com.elsatro.service.utils;

import android.content.Context;
import android.widget.ImageView;

import com.elsatro.service.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * 图片显示：网络地址和本地文件都交给universal-image-loader加载，带内存和磁盘缓存
 */
public class ImageUtil {

    /**
     * 取ImageLoader，还没初始化时用默认配置初始化
     */
    private static ImageLoader getLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // The application context is used so the singleton holds no Activity.
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    /**
     * loadingRes 0 shows nothing while loading; memory and disk caching are on, and EXIF
     * orientation is honoured when decoding.
     */
    private static DisplayImageOptions options(int loadingRes, int failRes) {
        if (failRes == 0) failRes = R.drawable.ic_default_image; // 没给失败图时显示默认占位图，不清空ImageView
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(failRes)
                .showImageOnFail(failRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    private static String fileUri(File file) {
        return ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
    }

    private static void display(Context context, String uri, int loadingRes, int failRes,
                                ImageView imageView, int width, int height) {
        // With either side 0 or less, the size is null and the loader sizes the decode from the
        // ImageView, so 200x0 falls back to the view.
        ImageSize size = (width > 0 && height > 0) ? new ImageSize(width, height) : null;
        // ImageViewAware ties the request to the ImageView, so a newer request for the same view
        // replaces an older pending one.
        getLoader(context).displayImage(uri, new ImageViewAware(imageView), options(loadingRes, failRes),
                size, null, null);
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        display(context, url, 0, 0, imageView, 0, 0);
    }

    public static void displayImage(Context context, File file, ImageView imageView) {
        display(context, fileUri(file), 0, 0, imageView, 0, 0);
    }

    /**
     * 按指定宽高(px)解码显示
     */
    public static void displayImage(Context context, String url, ImageView imageView, int width, int height) {
        display(context, url, 0, 0, imageView, width, height);
    }

    public static void displayImage(Context context, File file, ImageView imageView, int width, int height) {
        display(context, fileUri(file), 0, 0, imageView, width, height);
    }

    /**
     * @param loadingRes 加载中显示的图片
     * @param failRes    地址为空或加载失败时显示的图片
     */
    public static void displayImage(Context context, String url, int loadingRes, int failRes, ImageView imageView) {
        display(context, url, loadingRes, failRes, imageView, 0, 0);
    }

    /**
     * 宽或高为0时按ImageView的大小解码
     */
    public static void displayImage(Context context, File file, int loadingRes, int failRes,
                                    ImageView imageView, int width, int height) {
        display(context, fileUri(file), loadingRes, failRes, imageView, width, height);
    }

    /**
     * 只加载图片，结果通过listener返回。每次调用用自己的NonViewAware：ImageLoader.loadImage按地址识别目标，
     * 同一地址的第二次加载会在第一次结束时被取消
     */
    public static void loadImage(Context context, String url, ImageLoadingListener listener) {
        // No view is bound, so the bitmap arrives only through the listener; the default options
        // apply, including the fallback failure image.
        getLoader(context).displayImage(url, new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP), options(0, 0), listener);
    }
}
