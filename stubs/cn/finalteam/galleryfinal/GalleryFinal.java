// Stand-in for GalleryFinal: after init(CoreConfig), openGalleryMuti starts PhotoPickActivity (image
// files of the device's pictures folder, up to maxSize chosen) and openCamera starts
// PhotoCaptureActivity (a camera shot saved in that folder); either hands its photos to the callback.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    private static CoreConfig sCoreConfig;
    private static int sRequestCode;
    private static OnHanlderResultCallback sCallback;

    public static void init(CoreConfig coreConfig) {
        sCoreConfig = coreConfig;
    }

    public static CoreConfig getCoreConfig() {
        return sCoreConfig;
    }

    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        Intent intent = start(requestCode, callback, PhotoPickActivity.class);
        if (intent != null) {
            intent.putExtra(PhotoPickActivity.MAX_SIZE, maxSize);
            sCoreConfig.getContext().startActivity(intent);
        }
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        Intent intent = start(requestCode, callback, PhotoCaptureActivity.class);
        if (intent != null) {
            sCoreConfig.getContext().startActivity(intent);
        }
    }

    private static Intent start(int requestCode, OnHanlderResultCallback callback, Class<?> activity) {
        if (sCoreConfig == null || sCoreConfig.getContext() == null) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, "请先初始化GalleryFinal");
            }
            return null;
        }
        sRequestCode = requestCode;
        sCallback = callback;
        Context context = sCoreConfig.getContext();
        Intent intent = new Intent(context, activity);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The folder photos are listed from and taken into. */
    static File picturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    static void deliverSuccess(List<PhotoInfo> photos) {
        OnHanlderResultCallback callback = sCallback;
        sCallback = null;
        if (callback != null) {
            callback.onHanlderSuccess(sRequestCode, photos);
        }
    }

    static void deliverFailure(String message) {
        OnHanlderResultCallback callback = sCallback;
        sCallback = null;
        if (callback != null) {
            callback.onHanlderFailure(sRequestCode, message);
        }
    }

    public interface OnHanlderResultCallback {

        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
