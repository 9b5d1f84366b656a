/*
 * Displays a swipeable full-screen viewer over image paths or URLs passed in the intent's bundle
 * extra, opening at the given index. When a nonzero msgId and a targetId are supplied, the image
 * message is looked up in that single conversation: a local copy replaces the first entry
 * directly, otherwise the original image is downloaded behind a progress dialog. Download
 * callbacks post to MyHandler, which applies progress, dismissal and the new file path on the main
 * thread and rebuilds the pager adapter to show the file. SamplePagerAdapter decodes local files
 * scaled to the screen, falls back to a memory cache or a placeholder, and hands web URLs to
 * ImageUtil.
 */
package cn.zensaro.android.uikit.chatting;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zensaro.android.uikit.chatting.photoview.HackyViewPager;
import cn.zensaro.android.uikit.chatting.photoview.PhotoView;
import cn.zensaro.android.uikit.chatting.utils.ABmap;
import cn.zensaro.android.uikit.chatting.utils.BitmapLoader;
import cn.zensaro.android.uikit.chatting.utils.HandleResponseCode;
import cn.zensaro.android.uikit.chatting.utils.NativeImageLoader;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class APhotoActivity extends ElsaTroBaseActivity {

    /**
     * what codes for messages posted to MyHandler; the download callbacks below send
     * DOWNLOAD_ORIGIN_IMAGE_SUCCEED, DOWNLOAD_PROGRESS and DOWNLOAD_COMPLETED.
     */
    private static final int DOWNLOAD_ORIGIN_IMAGE_SUCCEED = 0x0001;
    private static final int DOWNLOAD_PROGRESS = 0x0002;
    private static final int DOWNLOAD_COMPLETED = 0x0003;
    private static final int SEND_PICTURE = 0x0005;
    private static final int DOWNLOAD_ORIGIN_PROGRESS = 0x0006;
    private static final int DOWNLOAD_ORIGIN_COMPLETED = 0x0007;

    private HackyViewPager pager;
    private boolean mDownloading = false;

    private int msgId;
    private ProgressDialog mProgressDialog;

    private Conversation mConv;
    private Message mMsg;

    private SamplePagerAdapter madapter;

    private int img_index = 0;
    private TextView tv_number;
    /**
     * Paths or URLs shown by the pager, one page each; entry 0 may be replaced with a local file
     * path once the message image is available.
     */
    private List<String> urls;

    protected float mDensity;
    protected int mDensityDpi;
    protected int mWidth;
    protected int mHeight;
    protected int mAvatarSize;

    /**
     * Created along with the activity on the main thread, so messages sent from download callbacks
     * are handled on the UI thread, where views and the dialog can be touched.
     */
    private final MyHandler myHandler = new MyHandler(this);

    private class MyHandler extends Handler {
        /**
         * Resolved for each message; once the reference is cleared the message is ignored.
         */
        private final WeakReference<APhotoActivity> mActivity;
        public MyHandler(APhotoActivity activity) {
            mActivity = new WeakReference<APhotoActivity>(activity);
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            APhotoActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case DOWNLOAD_ORIGIN_IMAGE_SUCCEED:
                        Bundle bundle = msg.getData();
                        // Stores the downloaded path at the given position, then installs a fresh
                        // adapter, since with PagerAdapter's default POSITION_UNCHANGED a plain
                        // notifyDataSetChanged would keep pages already built.
                        activity.urls.set(bundle.getInt("position"), bundle.getString("path"));
                        activity.madapter = new SamplePagerAdapter();
                        activity.pager.setAdapter(activity.madapter);
                        break;
                    case DOWNLOAD_PROGRESS:
                        // progress is a whole percentage computed in the progress callback,
                        // matching the dialog's default maximum of 100.
                        activity.mProgressDialog.setProgress(msg.getData().getInt("progress"));
                        break;
                    case DOWNLOAD_COMPLETED:
                        activity.mProgressDialog.dismiss();
                        break;
                    case DOWNLOAD_ORIGIN_PROGRESS:
                        activity.tv_number.setVisibility(View.VISIBLE);
                        // Shows the percentage in tv_number, e.g. a progress of 57 is shown as
                        // 57%.
                        String progress = msg.getData().getInt("progress") + "%";
                        activity.tv_number.setText(progress);
                        break;
                    case DOWNLOAD_ORIGIN_COMPLETED:
                        activity.tv_number.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        setTitle("查看大图");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
        mDensityDpi = dm.densityDpi;
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        // 50 dp converted to pixels; at density 2.0 this gives 100.
        mAvatarSize = (int) (50*mDensity);
        tv_number = (TextView) findViewById(R.id.tv_number);
        // urls, index, msgId, targetAppKey and targetId are all read from the Bundle stored under
        // the key bundle.
        urls = (List<String>) getIntent().getBundleExtra("bundle").getSerializable("urls");
        img_index = getIntent().getBundleExtra("bundle").getInt("index");
        msgId = getIntent().getBundleExtra("bundle").getInt("msgId");
        pager = (HackyViewPager) findViewById(R.id.viewpager);
        // With null or empty urls nothing is attached to the pager and no download starts.
        if (urls != null && urls.size() > 0) {
            madapter = new SamplePagerAdapter();
            pager.setAdapter(madapter);
            // A msgId of 0 means a plain list of paths or URLs with no message to resolve; a null
            // targetId likewise skips the lookup.
            if (msgId != 0) {
                String mTargetAppKey = getIntent().getBundleExtra("bundle").getString("targetAppKey");
                String mTargetId = getIntent().getBundleExtra("bundle").getString("targetId");
                if (mTargetId != null) {
                    mConv = JMessageClient.getSingleConversation(mTargetId, mTargetAppKey);
                    mMsg = mConv.getMessage(msgId);
                    ImageContent ic = (ImageContent) mMsg.getContent();
                    // No local path means only the remote original exists, so it is downloaded;
                    // otherwise entry 0 becomes the local path and the adapter is rebuilt to show
                    // it.
                    if (ic.getLocalPath() == null) {
                        downloadImage();
                    } else {
                        urls.set(0, ic.getLocalPath());
                        madapter = new SamplePagerAdapter();
                        pager.setAdapter(madapter);
                    }
                }
            }
            // Applied after any adapter swap in this method so the pager opens on the requested
            // image; a download that finishes later installs another adapter.
            pager.setCurrentItem(img_index);
        }
    }

    private void downloadImage() {
        final ImageContent imgContent = ((ImageContent) mMsg.getContent());
        // Starts only while the image is absent locally and the message has no progress callback
        // registered, so repeated calls don't attach a second dialog and callback.
        if (imgContent.getLocalPath() == null && !mMsg.isContentDownloadProgressCallbackExists()) {
            mProgressDialog = new ProgressDialog(APhotoActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMessage("正在下载");
            mDownloading = true;
            mProgressDialog.show();

            mMsg.setOnContentDownloadProgressCallback(new ProgressUpdateCallback() {
                @Override
                public void onProgressUpdate(double v) {
                    android.os.Message msg = myHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    // v is the downloaded fraction; 0.42 posts progress 42, and 1.0 or more posts
                    // DOWNLOAD_COMPLETED, which dismisses the dialog.
                    if (v < 1.0) {

                        msg.what = DOWNLOAD_PROGRESS;
                        bundle.putInt("progress", (int) (v * 100));
                        msg.setData(bundle);
                        msg.sendToTarget();
                    } else {
                        msg.what = DOWNLOAD_COMPLETED;
                        msg.sendToTarget();
                    }
                }
            });

            imgContent.downloadOriginImage(mMsg, new DownloadCompletionCallback() {
                @Override
                public void onComplete(int status, String desc, File file) {
                    mDownloading = false;

                    // Status 0 is success and posts the file path for position 0, the same slot
                    // onCreate fills from a local copy; any other status dismisses the dialog and
                    // passes the code to HandleResponseCode.
                    if (status == 0) {
                        android.os.Message msg = myHandler.obtainMessage();
                        msg.what = DOWNLOAD_ORIGIN_IMAGE_SUCCEED;
                        Bundle bundle = new Bundle();
                        bundle.putString("path", file.getAbsolutePath());
                        bundle.putInt("position", 0);
                        msg.setData(bundle);
                        msg.sendToTarget();
                    } else {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        HandleResponseCode.onHandle(APhotoActivity.this, status, false);
                    }
                }
            });
        }
    }

    public class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per entry in urls; the list is shared with the activity, so replaced
            // entries appear once a new adapter is set.
            return urls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(true, container.getContext());
            String path = urls.get(position);
            LogUtils.info("jdoe", path);
            if (!path.contains("http://") && !path.contains("https://")) {
                File file = new File(path);
                if (file.exists()) {
                    // Decoded against the screen size, then rotated by the degree ABmap reports
                    // for the file; a failed decode shows the default photo icon.
                    Bitmap bitmap = BitmapLoader.getBitmapFromFile(path, mWidth, mHeight);
                    if (bitmap != null) {
                        int degree = ABmap.getBitmapDegree(path);
                        bitmap = ABmap.rotateBitmapByDegree(bitmap, degree);
                        photoView.setImageBitmap(bitmap);
                    } else {
                        photoView.setImageResource(R.mipmap.icon_photo_defalut);
                    }

                } else {
                    // When the file is missing, a bitmap held in NativeImageLoader's memory cache
                    // under that path is used, otherwise the default icon.
                    Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(path);
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    } else {
                        photoView.setImageResource(R.mipmap.icon_photo_defalut);
                    }
                }
            } else {
                ImageUtil.displayImage(APhotoActivity.this, path, photoView);
            }

            // The view fills the page and is returned as the page key, which isViewFromObject
            // checks by identity.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so removing it detaches that
            // page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
