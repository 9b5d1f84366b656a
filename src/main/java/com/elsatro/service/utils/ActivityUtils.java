/*
 * Opens the nine-grid image preview screen on a list of images at a starting index, passed as
 * IMAGE_INFO and CURRENT_ITEM extras, with no transition animation.
 */
package com.elsatro.service.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.preview.ImagePreviewActivity;

import java.io.Serializable;
import java.util.List;

public class ActivityUtils {
    public static void toImagePreviewActivity(Activity activity, List<ImageInfo> imageInfo, int positon){
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        // The cast requires the passed List to implement Serializable, as ArrayList does;
        // otherwise it throws ClassCastException.
        bundle.putSerializable("IMAGE_INFO", (Serializable) imageInfo);
        bundle.putInt("CURRENT_ITEM", positon);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
