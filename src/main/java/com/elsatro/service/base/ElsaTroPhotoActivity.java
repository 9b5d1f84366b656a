/*
 * Base activity that lets a screen pick, show, remove and upload a small grid of photos. The list
 * mlistInfos is shared by the grid adapter, the picker callback, the click handlers and the upload
 * step, so they all work on the same entries. A subclass first installs the adapter with one of
 * the setAdapter methods. Taps on the grid then come back through onPhotoItemClick, which opens
 * either the per-photo action sheet or the gallery/camera sheet, and photos picked there are
 * appended by onHanlderSuccess. startUpLoadBitmap later turns the list into upload entries on a
 * background thread.
 */
package com.elsatro.service.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.AbsListView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.amap.api.location.AMapLocation;
import com.baoyz.actionsheet.ActionSheet;
import com.elsatro.service.adapter.GridPhotoAdapter;
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.bean.UploadFileBean;
import com.elsatro.service.utils.ActivityUtils;
import com.elsatro.service.utils.BitmapLoader;
import com.elsatro.service.utils.BitmapUtils;
import com.elsatro.service.utils.PermissionUtils;
import com.elsatro.service.widget.GalleryFinal.GalleryConfig;
import com.lzy.ninegrid.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要处理图片上传 以及图片选择 混合BaseActivity
 * <p/>
 * 必须的UI View是一个GridView
 */
public abstract class ElsaTroPhotoActivity extends ElsaTroLocationBaseActivity implements GridPhotoAdapter.PhotoClickListener,
        GalleryFinal.OnHanlderResultCallback {
    /**
     * Photos shown in the grid. Each setAdapter call points both the adapter and this field at the
     * same list object; setListInfo alone does not rebuild the adapter.
     */
    private List<ImageInfo> mlistInfos;
    private GridPhotoAdapter mAdapter;
    private Thread mThread;
    private boolean isCover;//是否开启封面功能
    private String url = com.elsatro.service.entengine.HttpClients.getBaseUrl(null) + "cdn/picture/uploadToken";//上传url 默认
    private int size = 3;//上传图片的数量
    private int cover_index = -1;//封面下标 默认为空 从0 开始


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so getlistInfo and the adapter have a non-null list even when no caller
        // supplies one.
        mlistInfos = new ArrayList<ImageInfo>();
    }

    /**
     * 开启封面功能 默认不开启
     */
    protected void setIsCover(boolean isCover) {
        this.isCover = isCover;
    }

    /**
     * 设置上传的路径
     */
    protected void setUpLoadUrl(String url) {
        this.url = url;
    }

    /**
     * 设置图片的多少
     */
    protected void setPhotoSize(int size) {
        this.size = size;
    }

    /**
     * Replaces the list reference only; the adapter keeps its old list until a setAdapter method
     * runs again.
     */
    protected void setListInfo(List<ImageInfo> list) {
        this.mlistInfos = list;
    }

    /**
     * 转变url 格式
     *
     * @param mItem
     * @return
     */
    protected List<ImageInfo> transformImageInfo(ItemBean mItem) {
        List<ImageInfo> imageInfos = new ArrayList<>();
        ImageInfo info = new ImageInfo();
        info.url = mItem.imgUrl;
        imageInfos.add(info);
        return imageInfos;
    }

    /**
     * Wraps each string as an ImageInfo url in the same order; an empty input gives an empty list.
     */
    protected List<ImageInfo> transformList(List<String> stringList) {
        List<ImageInfo> imageInfos = new ArrayList<>();
        for (String mUrl : stringList) {
            ImageInfo info = new ImageInfo();
            info.url = mUrl;
            imageInfos.add(info);
        }
        return imageInfos;
    }

    /**
     * Same mapping as transformList, but it reads imgUrl from each ItemBean.
     */
    protected List<ImageInfo> transformImageInfoList(List<ItemBean> mItemList) {
        List<ImageInfo> imageInfos = new ArrayList<>();
        for (ItemBean mBean : mItemList) {
            ImageInfo info = new ImageInfo();
            info.url = mBean.imgUrl;
            imageInfos.add(info);
        }
        return imageInfos;
    }

    protected List<ImageInfo> getlistInfo() {
        return mlistInfos;
    }

    /**
     * 设置适配器 及GridView
     *
     * @param mView
     */
    protected void setAdapterByView(AbsListView mView) {
        // The grid is built on the current list, so photos added or removed later show up after
        // notifyDataSetChanged without rebuilding the adapter.
        mAdapter = new GridPhotoAdapter(this, mlistInfos);
        mAdapter.setPhotoClickListener(this);
        mView.setAdapter(mAdapter);
    }

    /**
     * 设置图片大小并设置wigadge
     * 设置适配器 及GridView
     *
     * @param mView
     */
    protected void setAdapterByView(AbsListView mView, int photosize) {
        // Stores the limit as well, so galleryAndPhotos later offers only photosize minus the
        // photos already present.
        size = photosize;
        mAdapter = new GridPhotoAdapter(this, mlistInfos, size);
        mAdapter.setPhotoClickListener(this);
        mView.setAdapter(mAdapter);
    }

    /**
     * 设置适配器 及GridView
     *
     * @param mView
     */
    protected void setAdapter(AbsListView mView, List<ImageInfo> infos) {
        // Stores the caller's list itself, not a copy, so the grid's adds and deletes change that
        // list.
        this.mlistInfos = infos;
        mAdapter = new GridPhotoAdapter(this, mlistInfos);
        mAdapter.setPhotoClickListener(this);
        mView.setAdapter(mAdapter);
    }

    /**
     * 设置适配器 及GridView
     *
     * @param mView
     */
    protected void setAdapter(AbsListView mView, List<ImageInfo> infos, int photosize) {
        size = photosize;
        this.mlistInfos = infos;
        mAdapter = new GridPhotoAdapter(this, mlistInfos, size);
        mAdapter.setPhotoClickListener(this);
        mView.setAdapter(mAdapter);
    }

    /**
     * 设置适配器 及GridView
     *
     * @param mView
     */
    protected void setAdapter(AbsListView mView, List<ImageInfo> infos, boolean isClick) {
        this.mlistInfos = infos;
        mAdapter = new GridPhotoAdapter(this, mlistInfos);
        // With isClick false the grid gets no click listener, so neither action sheet opens and
        // the grid only displays the photos.
        if (isClick) {
            mAdapter.setPhotoClickListener(this);
        }
        mView.setAdapter(mAdapter);
    }

    /**
     * 开始上传了
     */
    protected void startUpLoadBitmap() {
        // With nothing to upload it returns without posting the message, so the handler never runs
        // for an empty grid.
        if (mlistInfos == null || mlistInfos.size() <= 0) {
            return;
        }
        // Snapshot of the list, so edits made to the grid while the thread runs don't change the
        // loop.
        final List<ImageInfo> infos = new ArrayList<ImageInfo>(mlistInfos);
        new Thread() {
            public void run() {
                super.run();
                for (ImageInfo mInfo : infos) {
                    byte[] buffer = null;
                    // Entries whose url contains http get a null buffer; local file paths are
                    // decoded into a bitmap and turned into bytes.
                    if (!mInfo.url.contains("http")) {
                        Bitmap bmp = BitmapLoader.getBitmapFromFileDefalut(mInfo.url);
                        buffer = BitmapUtils.Bitmap2Bytes(bmp);
                    }
                    UploadFileBean entity = new UploadFileBean(mInfo.url, buffer);
                    list_uploadFileBean.add(entity);
                }
                // Posted only after every entry has been added, so the handler sees the full set
                // of upload entries.
                mHandler.sendEmptyMessage(18);
            }
        }.start();

    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        // Each picked photo path is appended after the existing ones. A setAdapter method must
        // have run first, because this notifies mAdapter.
        for (PhotoInfo info : resultList) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.url = info.getPhotoPath();
            mlistInfos.add(imageInfo);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }

    @Override
    public void onPhotoItemClick(int type, int positon) {
        // Type 0 is a tap on an existing photo and opens the per-photo sheet; type 1 opens the
        // gallery/camera sheet; other types do nothing.
        switch (type) {
            case 0:
                if (!isCover) {
                    operateImage(positon, "查看大图", "删除图片");
                } else {
                    operateImage(positon, "设置封面", "查看大图", "删除图片");
                }
                break;
            case 1:
                galleryAndPhotos();
                break;
        }

    }


    /**
     * 加载相册及照相
     */
    protected void galleryAndPhotos() {
        GalleryConfig.showDialog(this, getSupportFragmentManager(), new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 0://相册
                        // Remaining room: with size 3 and one photo already shown, the gallery
                        // allows at most 2 more.
                        int size = ElsaTroPhotoActivity.this.size - mlistInfos.size();
                        GalleryConfig.openGallery(size, ElsaTroPhotoActivity.this);
                        break;
                    case 1://拍照
                        // Without the storage permission this only asks for it and does not open
                        // the camera, so the user has to tap again after granting.
                        if (PermissionUtils.hasPermission(ElsaTroPhotoActivity.this, PermissionUtils.PERMISSIONS_STORAGE[1])) {
                            GalleryConfig.openCamera(ElsaTroPhotoActivity.this);
                        } else {
                            PermissionUtils.verifyStoragePermissions(ElsaTroPhotoActivity.this);
                        }

                        break;
                }
            }
        }, "打开相册", "拍照").show();
    }

    /**
     * 处理点击图片 提供相应的扩展功能
     *
     * @param positon
     * @param str
     */
    protected void operateImage(final int positon, String... str) {
        GalleryConfig.showDialog(this, getSupportFragmentManager(), new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // With the cover option the sheet has one extra first button. Shifting by one maps
                // 设置封面 to -1 and view/delete back to 0 and 1; for example, delete is button 2 and
                // becomes case 1.
                if (isCover) {
                    index -= 1;
                }
                switch (index) {
                    case -1:
                        setIsCover(positon);
                        break;
                    case 0://查看大图
                        ActivityUtils.toImagePreviewActivity(ElsaTroPhotoActivity.this, mlistInfos, positon);
                        break;
                    case 1://删除图片
                        try {
                            // Removing shifts later photos down by one. For example, with photos
                            // 0..2 and the cover at 2, deleting photo 0 moves cover_index to 1.
                            mlistInfos.remove(positon);
                            // The cover keeps pointing at the same photo; deleting it drops the choice.
                            if (positon == cover_index) cover_index = -1;
                            else if (positon < cover_index) cover_index--;
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {

                        }
                        break;
                }
            }
        }, str).show();
    }

    /**
     * 设置当前为封面
     *
     * @param index
     */
    private void setIsCover(int index) {
        // Does nothing when the tapped photo is already the cover. Otherwise only that entry gets
        // the flag, every other entry is cleared, and cover_index records its position.
        if (!mlistInfos.get(index).isCover) {
            int len = mlistInfos.size();
            for (int i = 0; i < len; i++) {
                if (i == index) {
                    cover_index = index;
                    mlistInfos.get(i).isCover = true;
                } else {
                    mlistInfos.get(i).isCover = false;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 有封面的话 返回封面
     *
     * @param imgsUrl
     * @return
     */
    protected String getCoverUrl(List<String> imgsUrl) {
        String coverUrl = "";
        // Returns an empty string for a null or empty list. imgsUrl is indexed by grid position,
        // so it must be in the same order as the grid's photos.
        if (imgsUrl == null || imgsUrl.size() == 0) {
            return coverUrl;
        }

        // Without a chosen cover the first url is used. cover_index is set to 0, so later calls
        // keep returning index 0 until the user picks another cover.
        if (cover_index == -1) {//表示 没有用户设置封面 默认第一张为封面
            cover_index = 0;
        }
        coverUrl = imgsUrl.get(cover_index);

        return coverUrl;
    }

    @Override
    protected void setLocationAddress(String address, AMapLocation aMapLocation) {

    }
}
