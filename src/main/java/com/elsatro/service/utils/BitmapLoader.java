/*
 * Decodes a local image file in two passes. The first pass reads only its size to pick a
 * power-of-two sample factor, and the second decodes the scaled-down pixels and rotates them by
 * the angle ABmap reports for the path.
 */
package com.elsatro.service.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.zensaro.android.uikit.chatting.utils.ABmap;

/**
 * 从本地文件解码图片
 */
public class BitmapLoader {

    /** 默认解码的最长边(px) */
    private static final int DEFAULT_MAX_SIDE = 1280;

    /**
     * 按默认大小解码本地图片(最长边不超过1280px)，并按拍照方向摆正；解码失败返回null
     */
    public static Bitmap getBitmapFromFileDefalut(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int side = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        // For example, a 4000px side gives 2000, still above 1280, so the sample becomes 4 and the
        // result is about 1000px.
        while (side / sample > DEFAULT_MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        return ABmap.rotateBitmapByDegree(bitmap, ABmap.getBitmapDegree(path));
    }
}
