/*
 * Encodes a bitmap as JPEG at quality 90 into a byte array; any transparency is lost because JPEG
 * has none.
 */
package com.elsatro.service.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap转换
 */
public class BitmapUtils {

    /**
     * Bitmap压缩成JPEG字节，用于上传；bitmap为null时返回null
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
