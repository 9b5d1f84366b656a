// Stand-in for NineGridView's NineGridViewClickAdapter: holds the images of one grid, and a tap on one
// opens ImagePreviewActivity at that image.
package com.lzy.ninegrid.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NineGridViewClickAdapter {

    private final Context mContext;
    private final List<ImageInfo> mImageInfo;
    private final boolean mIsClick;

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        this(context, imageInfo, true);
    }

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo, boolean isClick) {
        mContext = context;
        mImageInfo = imageInfo;
        mIsClick = isClick;
    }

    public List<ImageInfo> getImageInfo() {
        return mImageInfo;
    }

    public boolean isClick() {
        return mIsClick;
    }

    /**
     * The nineGridView argument is ignored here, whereas NineGridView's own adapter records each
     * grid cell's size and screen position in the ImageInfo items before opening the preview.
     */
    public void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(ImagePreviewActivity.IMAGE_INFO, (Serializable) new ArrayList<>(imageInfo));
        intent.putExtra(ImagePreviewActivity.CURRENT_ITEM, index);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
