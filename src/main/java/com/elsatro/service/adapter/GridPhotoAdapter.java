/*
 * Shows a grid of chosen photos plus a trailing add tile while there are fewer photos than
 * photosize, which is 3 unless the three-argument constructor passes another limit. getCount and
 * getItemViewType together place the add tile at the position equal to the list size. Photos
 * marked as cover show an overlay label. Every tap, on a photo or on the add tile, is forwarded
 * with its type and position to an optional PhotoClickListener.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.utils.ImageUtil;
import com.lzy.ninegrid.ImageInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.List;

public class GridPhotoAdapter extends HBSBaseAdapter<ImageInfo>{
    public static final int IMAGE=0;    //图片
    public static final int ADD=1;      //添加图片
    private Bitmap mAddBitmap;
    /**
     * Once the list reaches this limit, the add tile is no longer counted.
     */
    private int photosize=3;//可填入的照片数量，默认为3张，没有传入时可不填

    public GridPhotoAdapter(Context mContext, List<ImageInfo> mList) {
        super(mContext, mList);
        // The add icon is decoded once here and reused for every add tile.
        mAddBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.mipmap.ic_add_pic))
                .getBitmap();
    }

    /**
     * 可指定可填入的照片数量
     * @param mContext
     * @param mList
     * @param photo
     */
    public GridPhotoAdapter(Context mContext, List<ImageInfo> mList,int photo) {
        super(mContext, mList);
        mAddBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.mipmap.ic_add_pic))
                .getBitmap();
        photosize=photo;
    }
    private PhotoClickListener photoClickListener;
    public void setPhotoClickListener(PhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    @Override
    public int getCount() {
        // Cases with photosize 3: no photos or a null list gives 1 row, holding only the add tile.
        // Two photos give 3 rows with the add tile last. Three or more photos give just the
        // photos, with no add tile.
        if (mList==null||mList.size() == 0) {
            return 1;
        } else if (mList.size() < photosize) {
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public int getViewTypeCount() {
        // There are two types, IMAGE (0) and ADD (1). Android requires every value from
        // getItemViewType to be below this count, so recycled views are matched to the right type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The add tile is the position just past the last photo, for example position 2 when there
        // are 2 photos; with a null list every position is treated as the add tile.
        if (mList == null||mList.size()==position) {
            return ADD;
        }
        return IMAGE;
    }

    @Override
    protected View makeView(final int position, View convertView, ViewGroup parent) {
        final int type=getItemViewType(position);
        if(convertView==null){
            convertView=mInflater.inflate(R.layout.item_photo, null);
        }
        RoundedImageView img= getViewById(convertView,R.id.iv_img);
        switch (type){
            case ADD:
                img.setImageBitmap(mAddBitmap);
                break;
            case IMAGE:
                ImageInfo bean=getItem(position);
                TextView tv_cover_bg=getViewById(convertView,R.id.tv_cover_bg);
                if(bean.isCover){
                    tv_cover_bg.setVisibility(View.VISIBLE);
                }else{
                    tv_cover_bg.setVisibility(View.GONE);
                }
                String path=bean.url;
                if(path.contains("http://")||path.contains("https://")){
                    ImageUtil.displayImage(mContext,path,img);
                }else {
                    ImageUtil.displayImage(mContext,new File(path),img);
                }
                break;
        }
        // The listener receives the type and position captured at bind time; when no listener is
        // set, taps are ignored.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener!=null){
                    photoClickListener.onPhotoItemClick(type, position);
                }
            }
        });
        return convertView;
    }


    public interface PhotoClickListener{
        void onPhotoItemClick(int type,int position);
    }

}
