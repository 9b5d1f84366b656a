// Part of the GalleryFinal stand-in: an activity with no view of its own that asks the camera
// (MediaStore.ACTION_IMAGE_CAPTURE) for a photo into a new file of the pictures folder, and hands the
// file to GalleryFinal's callback when the camera returns OK, else reports a failure.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class PhotoCaptureActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;
    private static final String KEY_FILE = "file";

    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mFile = new File(savedInstanceState.getString(KEY_FILE));
            return;
        }
        File dir = GalleryFinal.picturesDir();
        dir.mkdirs();
        mFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
        // A file:// address is refused by the default policy from Android 7 on; it is allowed for this call.
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            GalleryFinal.deliverFailure("没有可用的相机");
            finish();
        } finally {
            StrictMode.setVmPolicy(policy);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FILE, mFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        finish();
        if (resultCode == RESULT_OK && mFile.isFile() && mFile.length() > 0) {
            List<PhotoInfo> photos = new ArrayList<>();
            photos.add(new PhotoInfo(mFile.getAbsolutePath()));
            GalleryFinal.deliverSuccess(photos);
        } else {
            mFile.delete();
            GalleryFinal.deliverFailure(resultCode == RESULT_CANCELED ? "取消拍照" : "拍照失败");
        }
    }
}
