/*
 * Process-wide LruCache of bitmaps keyed by path, sized to an eighth of the maximum heap; this
 * class only reads from it.
 */
package cn.zensaro.android.uikit.chatting.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存，按路径取（本应用中没有放入图片的调用），占用最多可用内存的1/8
 */
public class NativeImageLoader {
    private static final NativeImageLoader INSTANCE = new NativeImageLoader();
    private final LruCache<String, Bitmap> mMemoryCache;

    private NativeImageLoader() {
        // Size is in KB, the same unit as sizeOf: a 256 MB heap gives 268435456 / 1024 / 8 = 32768
        // KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmapFromMemCache(String path) {
        // Null paths are handled here because LruCache rejects a null key.
        return path == null ? null : mMemoryCache.get(path);
    }
}
