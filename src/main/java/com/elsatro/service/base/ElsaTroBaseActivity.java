/*
 * Base screen for the app: it locks portrait, registers with AppManager, and wires a shared title
 * bar, a loading/error/empty overlay and a colored status bar. Subclasses set their layout first,
 * then call setTitle and setLoadViewHelper, because later helpers use the views those fill in. It
 * is the IResponseListener for HTTP calls: success and failure close the HUD and restore the
 * overlay, and a 401 sends the user to sign in again. Image uploads read files on a worker thread,
 * fill list_uploadFileBean, then post to mHandler, which starts FileUploadManager on the main
 * thread.
 */
package com.elsatro.service.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elsatro.service.R;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.UploadFileBean;
import com.elsatro.service.entengine.FileUploadManager;
import com.elsatro.service.entengine.HBSHttpClient;
import com.elsatro.service.interfaces.IResponseListener;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.BitmapLoader;
import com.elsatro.service.utils.BitmapUtils;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.vary.LoadViewHelper;
import com.elsatro.service.widget.CenterDrawableTextView;
import com.elsatro.service.widget.SimpleHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ElsaTroBaseActivity extends AppCompatActivity implements IResponseListener ,View.OnClickListener{
    /**
     * Null until setLoadViewHelper runs; restore, showError, showEmpty and showLoading dereference
     * it without a check, so they need that call first.
     */
    private LoadViewHelper loadViewHelper;
    /**
     * Key under which changeView and changeViewForResult put the caller's Bundle as an extra;
     * receiving screens read it with the same key.
     */
    protected static final String BUNDLE="bundle";
    private RelativeLayout rl_title;
    private CenterDrawableTextView btn_leftmenu;
    protected CenterDrawableTextView btn_rightmenu;
    protected TextView tv_title;
    /**
     * Message code passed from the upload worker threads to mHandler, marking that every file has
     * been read into bytes.
     */
    protected final int BITMAP_TO_BYTE_OK=18;
    /**
     * Filled by the upload threads and handed as-is to FileUploadManager, so its order is the
     * order the paths were given.
     */
    protected List<UploadFileBean> list_uploadFileBean=new ArrayList<>();
    private boolean isUpload=false;
    private String color="";
    protected Integer pageNum = 1;
    protected boolean isCji=true;

    /**
     * 在子类中将setContentView绑定布局文件,不然布局中的View无法进行使用；
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registering here and removing in onDestroy keeps AppManager's list in step, so
        // finishAllActivity on a 401 can close every open screen.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume to JPush; it is paired with the pause report in onPause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    protected TextView setLoadViewHelper(View view){
        loadViewHelper=new LoadViewHelper(view);
        return null;
    }
    /**
     * 恢复默认的View
     */
    protected void restore(){
        loadViewHelper.restore();
    }
    /**
     * 显示错误消息
     * @param errorText
     * @param buttonText
     * @param onClickListener
     */
    protected void showError(String errorText, String buttonText, View.OnClickListener onClickListener){
        loadViewHelper.showError(errorText, buttonText, onClickListener);
    }
    /**显示loading提示框
     * @param
     */
    public void showLoading(){
        String loadText=this.getResources().getString(R.string.loadtext);
        loadViewHelper.showLoading(loadText);
    }

    /**
     * 显示错误View
     * @param onClickListener
     */
    protected void showError(View.OnClickListener onClickListener){
        String errorText=this.getResources().getString(R.string.errorText);
        String buttonText=this.getResources().getString(R.string.buttonText);
        loadViewHelper.showError(errorText,buttonText,onClickListener);

    }

    /**
     * 显示Null值View
     * @param errorText
     * @param buttonText
     * @param onClickListener
     */
    protected void showEmpty(String errorText, String buttonText, View.OnClickListener onClickListener){
        loadViewHelper.showEmpty(errorText,buttonText,onClickListener);
    }

    /**
     * 显示带文字的loading提示框
     * @param loadText 提示文字
     */
    public void showLoading(String loadText){
        loadViewHelper.showLoading(loadText);
    }

    /**
     * 直接跳转到下一页。
     * @param targetActivity 目标对象
     * @param bundle  bundle对象
     */
    protected void changeView(Class targetActivity, Bundle bundle) {
        // The intent comes from FragmentHostActivity.intentFor rather than a plain Intent, and a
        // null bundle simply adds no extra.
        Intent intent = FragmentHostActivity.intentFor(ElsaTroBaseActivity.this, targetActivity);
        if (bundle != null)
            intent.putExtra(BUNDLE, bundle);
        startActivity(intent);
        // Hook run after every start from this method; it is empty here, so subclasses override
        // changeAnimation to add a transition.
        changeAnimation();
    }

    /**
     * 调到下一页
     * @param targetActivity Class
     * @param bundle bundle对象
     * @param requestCode 请求码
     */
    protected void changeViewForResult(Class targetActivity,Bundle bundle,int requestCode){
        Intent intent=FragmentHostActivity.intentFor(ElsaTroBaseActivity.this,targetActivity);
        if(bundle!=null){
            intent.putExtra(BUNDLE,bundle);
        }
        startActivityForResult(intent, requestCode);
        changeAnimation();
    }

    /**调转Activity是否结束当前Activity
     * @param targetActivity 目标对象
     * @param bundle
     * @param isFinish
     */
    protected void changeView(Class targetActivity, Bundle bundle, boolean isFinish) {
        Intent intent = FragmentHostActivity.intentFor(ElsaTroBaseActivity.this, targetActivity);
        if (bundle != null)
            intent.putExtra(BUNDLE, bundle);
        startActivity(intent);
        // With isFinish the current screen is closed after the next one starts, so Back does not
        // return to it; this form does not call changeAnimation.
        if (isFinish)
            this.finish();
    }

    protected void changeAnimation(){

    }

    /**
     * 成功时调用方法
     * @param what          请求吗
     * @param status        返回值状态
     * @param responeString 返回为String字符串
     * @param bean          返回的BaseBean信息
     */
    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {         //成功时调用方法
        SimpleHUD.dismiss();
        // The overlay is restored only if the subclass called setLoadViewHelper; screens without
        // one just get the HUD dismissed.
        if(loadViewHelper!=null)
            restore();
    }

    @Override
    public void onSuccess(int what, int status, File file) {                                   //成功时调用方法

        SimpleHUD.dismiss();
    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {

    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {          //失败时调用方法
        SimpleHUD.dismiss();
        if(this.loadViewHelper!=null){
            restore();
        }

        // 401 means the cached session is no longer accepted: the token and user are dropped,
        // every registered screen is closed, and the login screen is started from this one.
        if(status==401){
            ACache mACache=ACache.get(this);
            mACache.remove("Authorization");
            mACache.remove("userBean");
            AppManager.getAppManager().finishAllActivity();
            this.changeView(LoginActivity.class,null);
        }else {
            // Any other status shows the exception message as a toast on the application context,
            // which stays valid while this screen closes.
            PromptManager.showToast(getApplicationContext(), ex.getMessage());
        }
    }

    @Override
    public void onFail(int what, int status, AppException ex, File file) {                      //失败时调用方法

        SimpleHUD.dismiss();
    }

    @Override
    public void onProgress(int what, long progress, long totalSize) {                           //执行时调用方法

    }

    @Override
    public void onRetry(int what, int tryNo) {

    }

    /**
     * Must run after setContentView, because it looks the title views up in the current layout;
     * tv_title is required, and the side buttons are optional.
     */
    protected void setTitle(String title){

        rl_title= (RelativeLayout) this.findViewById(R.id.rl_title);
        btn_leftmenu= (CenterDrawableTextView) this.findViewById(R.id.btn_leftmenu);
        btn_rightmenu= (CenterDrawableTextView) this.findViewById(R.id.btn_rightmenu);
        tv_title= (TextView) this.findViewById(R.id.tv_title);
        tv_title.setText(title);
        // Side buttons route to onClick below; only the left one has default behavior.
        if(btn_leftmenu!=null)
            btn_leftmenu.setOnClickListener(this);
        if(btn_rightmenu!=null)
            btn_rightmenu.setOnClickListener(this);
    }

    /**
     * 重新设置Title颜色
     * @param color
     */
    protected void setTitleColors(int color) {
        rl_title.setBackgroundColor(color);
        // The title bar's words are white; on a light bar (发布问题's #f7f7f7) they turn dark to stay readable.
        int text = ColorUtils.calculateLuminance(color) > 0.5 ? getResources().getColor(R.color.text_main) : Color.WHITE;
        tv_title.setTextColor(text);
        if (btn_leftmenu != null) btn_leftmenu.setTextColor(text);
        if (btn_rightmenu != null) btn_rightmenu.setTextColor(text);
    }
    protected void setLeftIcon(int icon) {                                    //设置左边Icon
        Drawable drawable = getResources().getDrawable(icon);
        // Compound drawables are drawn only with bounds set, so the icon is sized to its own
        // minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Unlike setTitle, these setters do not null-check the buttons, so the layout must contain
        // them and setTitle must have run.
        btn_leftmenu.setCompoundDrawables(drawable, null, null, null);
    }
    protected void setRightIcon(int icon) {                                   //设置右边Icon
        Drawable drawable = getResources().getDrawable(icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_rightmenu.setCompoundDrawables(drawable, null, null, null);
    }


    protected void setLeftIconAndRightIcon(int leftIcon, int rightIcon) {     //设置左右Icon
        setLeftIcon(leftIcon);
        setRightIcon(rightIcon);
    }
    protected void isHiddenRightView(boolean bool) {                          //是否隐藏右边
        btn_rightmenu.setVisibility(bool ? View.GONE : View.VISIBLE);
    }
    protected void setRightText(String rightText) {           //设置右边文字内容
        btn_rightmenu.setText(rightText);
    }
    protected void setLeftAndRight(String leftText, String rightText) {       //设置左右文字内容
        setLeftText(leftText);
        setRightText(rightText);
    }
    protected void setLeftText(String leftText) {                             //设置左边文字内容
        btn_leftmenu.setText(leftText);
    }
    protected void isHiddenLeftView(boolean bool) {                           //隐藏左边视图
        btn_leftmenu.setVisibility(bool ? View.GONE : View.VISIBLE);
    }
    protected void isHiddenView(boolean leftBool, boolean rightBool) {        //隐藏左右视图
        isHiddenLeftView(leftBool);
        isHiddenRightView(rightBool);
    }
    @Override
    public void onClick(View v) {
        // Left button closes the screen; subclasses override onClick, calling super, to handle the
        // right button.
        if(v.getId()==R.id.btn_leftmenu){                       //返回左边
            finish();
        }

    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }


    /**
     * Makes the status bar translucent, pushes the content down by its height, and paints a
     * colored view in that space.
     */
    protected void alterStautbar(int color) {                                //修改状态栏颜色
        Window window= getWindow();
        ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
        //透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        int statusBarHeight = DensityUtil.getStatusHeight(this);

        // 内容布局是否需要增加间距？
        View mChildView = mContentView.getChildAt(0);
        // Example: with a 72 px bar and a first child whose top margin is 0, the margin becomes 72
        // px so the content starts below the bar.
        if (mChildView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mChildView.getLayoutParams();
            // The height check leaves out a fake bar added by an earlier call, so a repeat call
            // does not add the margin twice.
            if ((lp != null) && (lp.topMargin < statusBarHeight) && (lp.height != statusBarHeight)) {
                ViewCompat.setFitsSystemWindows(mChildView, false);
                // 需要预留空间
                lp.topMargin += statusBarHeight;
                mChildView.setLayoutParams(lp);
            }
        }

        // 需要增加假的透明状态栏
        View statusBarView = mContentView.getChildAt(0);
        // On a repeat call child 0 is the fake bar from the first call, since its height equals
        // the status bar height; only its color changes.
        if ((statusBarView != null) && (statusBarView.getLayoutParams() != null) && (statusBarView.getLayoutParams().height == statusBarHeight)) {
            // 避免重复添加假的透明状态栏
            statusBarView.setBackgroundColor(color);
        } else {
            statusBarView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            // 设置颜色
            statusBarView.setBackgroundColor(color);
            // Inserted at index 0 so it sits above the content, which now has the top margin set
            // above.
            mContentView.addView(statusBarView, 0, lp);
        }
    }


    /**
     * 修改状态栏颜色，同alterStautbar，须在setContentView之后调用；调用方传入的就是当前Activity
     */
    protected void setStatusBarTint(Activity activity, int color) {
        // Only color is used; the activity argument is not read, and the current screen is tinted.
        alterStautbar(color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from AppManager and asks the shared HTTP client to remove its
        // requests.
        AppManager.getAppManager().removeActivity(this);
        HBSHttpClient.getInstance(ElsaTroBaseActivity.this).removeAllRquest();
    }

    /**
     * 开启上传
     * @param uploadUrl
     */
    protected void startUploadImage(final String uploadUrl){

        new Thread(){
            @Override
            public void run() {
                super.run();
                // Single-image upload replaces whatever an earlier upload left in the list.
                list_uploadFileBean.clear();
                byte[] bb=null;
                // Paths without "http" are local files, read into a bitmap and then bytes; remote
                // addresses go in with null bytes.
                if (!uploadUrl.contains("http")){
                    Bitmap mBitmap = BitmapLoader.getBitmapFromFileDefalut(uploadUrl);
                    bb = BitmapUtils.Bitmap2Bytes(mBitmap);
                }
                UploadFileBean upBean =new UploadFileBean(uploadUrl,bb);
                list_uploadFileBean.add(upBean);
                // The bean list is complete before this message is sent, so the handler uploads
                // the whole batch.
                mHandler.sendEmptyMessage(BITMAP_TO_BYTE_OK);
            }
        }.start();
    }

    /**
     * 开启上传多张图片
     * @param urls
     */
    protected void startUpLoadBitmap(final String[] urls) {
        // A null or empty array starts no thread and sends no message, so no upload and no
        // callback happen.
        if(urls!=null&&urls.length>0){
           new Thread(){
               @Override
               public void run() {
                   super.run();
                   // This method adds to list_uploadFileBean without clearing it first, so beans
                   // already in the list are uploaded again with the new ones; empty entries are
                   // skipped.
                   for (String url:urls) {
                       if (!TextUtils.isEmpty(url)) {
                           byte[] bb=null;
                           if (!url.contains("http")){
                                Bitmap mBitmap = BitmapLoader.getBitmapFromFileDefalut(url);
                                bb = BitmapUtils.Bitmap2Bytes(mBitmap);
                            }
                            UploadFileBean upBean =new UploadFileBean(url,bb);
                            list_uploadFileBean.add(upBean);
                       }
                   }
                   mHandler.sendEmptyMessage(BITMAP_TO_BYTE_OK);
               }
           }.start();
       }
    }


    /**
     * Created while the activity is built on the main thread, so handleMessage runs there even
     * though the messages come from worker threads.
     */
    protected Handler mHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case BITMAP_TO_BYTE_OK:
                    // This activity is both context and listener, so the batch result arrives at
                    // onSuccess(boolean, String[], String[]), which subclasses override.
                    FileUploadManager manager=new FileUploadManager(ElsaTroBaseActivity.this,list_uploadFileBean, ElsaTroBaseActivity.this);
                    manager.startUploadFile();
                    break;
            }

        }
    };

}
