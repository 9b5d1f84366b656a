/*
 * Shows a grid of square tiles for picking photos, where position 0 is always an add tile drawn
 * from a preloaded bitmap and each later position is an item tile. getCount adds one row for the
 * add tile, and the view type follows the position. A tap reports the tile's type and position to
 * the PhotoClickListener, if one is set.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.utils.DensityUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PhotoAdapter extends HBSBaseAdapter<String> {
    public static final int PICTURE = 0;
    public static final int ITEM = 1;
    /**
     * Decoded once in the constructor and reused for every add tile.
     */
    private Bitmap mAddBitmap;
    /**
     * Side length in pixels for every tile, computed once in the constructor.
     */
    private int w;

    private PhotoClickListener photoClickListener;

    public void setPhotoClickListener(PhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public PhotoAdapter(Context mContext, List<String> mList) {
        super(mContext, mList);
        mAddBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.mipmap.ic_add_pic)).getBitmap();
        // A third of the width DensityUtil.getWidth reports, less 10dp in pixels: with 1080 and a
        // dip2px result of 30, w = 360 - 30 = 330.
        w = DensityUtil.getWidth(mContext) / 3 - DensityUtil.dip2px(mContext, 10);
    }

    @Override
    public int getCount() {
        // A null or empty list still yields one row so the add tile is always present; a list of
        // three paths gives four rows.
        if (mList != null && mList.size() != 0) {
            return super.getCount() + 1;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list keep separate recycled views for the add tile and the item tiles.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? PICTURE : ITEM;
    }

    @Override
    protected View makeView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_photo, null);
        }
        RoundedImageView img = getViewById(convertView, R.id.iv_img);
        // The size is set on every bind; the cast requires the image's parent in item_photo to be
        // a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = w;
        img.setLayoutParams(layoutParams);
        switch (type) {
            case PICTURE:
                img.setImageBitmap(mAddBitmap);
                break;
            case ITEM:
                img.setImageResource(R.mipmap.ic_launcher);
                break;
        }
        // type and position are captured as final, so the click reports the values from this bind.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoItemClick(type, position);
                }
            }
        });
        return convertView;
    }

    public interface PhotoClickListener {
        void onPhotoItemClick(int type, int position);
    }

}
