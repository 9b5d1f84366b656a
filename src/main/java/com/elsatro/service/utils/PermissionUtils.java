/*
 * Checks runtime permissions through the support library, and requests read and write storage
 * together when write access is missing. The request returns at once; its outcome reaches the
 * activity's onRequestPermissionsResult with request code 1.
 */
package com.elsatro.service.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限
 */
public class PermissionUtils {

    /** 申请存储权限的请求码 */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 是否已有该权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // On platforms without runtime permissions, permissions declared in the manifest report as
        // granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 没有写存储权限时申请读写存储权限
     */
    public static void verifyStoragePermissions(Activity activity) {
        if (!hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }
}
