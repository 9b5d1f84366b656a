/*
 * Shows picked photos as cells that fill the parent's width, with a height of a third of the
 * screen width minus 8 px. Each image is loaded straight from its local file path.
 */
package com.elsatro.service.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.DeviceUtils;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;

import java.io.File;
import java.util.List;

public class ChoosePhotoListAdapter extends HBSBaseAdapter<PhotoInfo>{

    private int mScreenWidth;

    public ChoosePhotoListAdapter(Context mContext, List<PhotoInfo> mList) {
        super(mContext, mList);
        // The context is cast to Activity to read the screen width once, so this adapter must be
        // built with an Activity.
        mScreenWidth = DeviceUtils.getScreenPix((Activity) mContext).widthPixels;
    }
    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.adapter_photo_list_item, null);
        } else {
            view = convertView;
        }
        PhotoInfo photoInfo = mList.get(position);
        ImageView iv_photo = getViewById(view,R.id.iv_photo);
        setHeight(iv_photo);
        iv_photo.setImageURI(Uri.fromFile(new File(photoInfo.getPhotoPath())));
        return iv_photo;
    }

    private void setHeight(View convertView) {
        // On a 1080 px wide screen each cell is 1080 / 3 - 8 = 352 px tall, while its width fills
        // the parent.
        int width = mScreenWidth / 3 - 8;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width);
        convertView.setLayoutParams(params);
    }


}
