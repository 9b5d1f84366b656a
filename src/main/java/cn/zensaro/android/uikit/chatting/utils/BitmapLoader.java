/*
 * Decodes a local image file downsampled by a power of two so it stays at or above the target
 * size.
 */
package cn.zensaro.android.uikit.chatting.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按给定宽高缩小解码本地图片，解码失败返回null
 */
public class BitmapLoader {

    public static Bitmap getBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while halving again would still meet the target on either side:
        // 4000x3000 with target 1000x1000 stops at 4, giving 1000x750. A width or height of 0 or
        // less keeps full size.
        while (width > 0 && height > 0
                && (opts.outWidth / (sample * 2) >= width || opts.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
