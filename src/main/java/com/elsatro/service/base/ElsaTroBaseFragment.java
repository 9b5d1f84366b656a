/*
 * Base fragment that gives subclasses a shared loading, error and empty overlay, navigation
 * helpers and default handling of network responses. A subclass must call setLoadViewHelper with
 * its content view before using restore, showLoading, showError or showEmpty, because those
 * methods use loadViewHelper without a null check. Navigation builds intents through
 * FragmentHostActivity.intentFor and nests any Bundle under the BUNDLE key. As an
 * IResponseListener, it dismisses SimpleHUD and restores the overlay on success or failure. It
 * treats HTTP 401 as a lost session: it clears the cached credentials and returns to
 * LoginActivity.
 */
package com.elsatro.service.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elsatro.service.R;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.interfaces.IResponseListener;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.vary.LoadViewHelper;
import com.elsatro.service.widget.SimpleHUD;

import java.io.File;

public class ElsaTroBaseFragment extends Fragment implements View.OnClickListener, IResponseListener {

    protected LoadViewHelper loadViewHelper;
    protected View rootView;
    protected static final String BUNDLE = "bundle";
    protected Integer pageNum = 1;

    /**
     * Empty by default; subclasses override it to supply a title.
     */
    public String getTitle() {
        return "";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Wraps the given view so the helper can switch loading, error and empty states over it. It
     * must run before any of the show or restore methods below.
     */
    protected void setLoadViewHelper(View view){
        loadViewHelper=new LoadViewHelper(view);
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

    protected void showEmpty(String errorText, String buttonText, View.OnClickListener onClickListener) {
        loadViewHelper.showEmpty(errorText, buttonText, onClickListener);
    }

    public void showLoading(String loadText){

        loadViewHelper.showLoading(loadText);
    }

    /**
     * Reads the loadtext string resource, so the fragment must be attached for getResources to
     * succeed.
     */
    public void showLoading(){
        String loadText=this.getResources().getString(R.string.loadtext);
        loadViewHelper.showLoading(loadText);
    }

    /**
     * Default error state built from the errorText and buttonText resources. The listener is
     * handed to the helper together with the button text.
     */
    protected void showError(View.OnClickListener onClickListener){
        String errorText=this.getResources().getString(R.string.errorText);
        String buttonText=this.getResources().getString(R.string.buttonText);
        loadViewHelper.showError(errorText,buttonText,onClickListener);

    }
    /**
     * 改变Activity
     * @param targetActivity 跳转Activity的class对象
     * @param bundle         携带的数据
     */
    protected void changeView(Class targetActivity, Bundle bundle) {
        // The bundle is stored as one nested extra, so the receiving side must read it back with
        // getBundleExtra(BUNDLE) rather than as individual extras.
        Intent intent = FragmentHostActivity.intentFor(getActivity(), targetActivity);
        if (bundle != null)
            intent.putExtra(BUNDLE, bundle);
        startActivity(intent);
        changeAnimation();
    }
    /**
     * 调到下一页
     * @param targetActivity Class
     * @param bundle bundle对象
     * @param requestCode 请求码
     */
    protected void changeViewForResult(Class targetActivity,Bundle bundle,int requestCode){
        Intent intent=FragmentHostActivity.intentFor(getActivity(),targetActivity);
        if(bundle!=null){
            intent.putExtra(BUNDLE,bundle);
        }
        // Because the fragment's own startActivityForResult is used, the result comes back to this
        // fragment's onActivityResult with requestCode.
        startActivityForResult(intent, requestCode);
        changeAnimation();
    }
    /**调转Activity是否结束当前Activity
     * @param targetActivity 目标对象
     * @param bundle
     * @param isFinish
     */
    protected void changeView(Class targetActivity, Bundle bundle, boolean isFinish) {
        Intent intent = FragmentHostActivity.intentFor(getActivity(), targetActivity);
        if (bundle != null)
            intent.putExtra(BUNDLE, bundle);
        startActivity(intent);
        // Unlike the two-argument overload, this one does not call changeAnimation. When isFinish
        // is true, the hosting activity is closed right after the target is started.
        if (isFinish)
            this.getActivity().finish();
    }

    /**
     * Hook that changeView(Class, Bundle) and changeViewForResult run after starting the target,
     * so subclasses can add a transition. It does nothing by default.
     */
    protected void changeAnimation(){

    }

    @Override
    public void onSuccess(int what, int status, File file) {

    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {

    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        SimpleHUD.dismiss();
        // The null check lets fragments that never called setLoadViewHelper still use these
        // callbacks without failing.
        if(loadViewHelper!=null)
            restore();
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        SimpleHUD.dismiss();
        if(loadViewHelper!=null)
            restore();
        // A 401 status is handled as an expired login: the cached Authorization and userBean
        // entries are removed, every activity tracked by AppManager is finished, and the login
        // screen is opened. Any other status only shows the exception message as a toast.
        if(status==401){
            ACache mACache=ACache.get(this.getActivity());
            mACache.remove("Authorization");
            mACache.remove("userBean");
            AppManager.getAppManager().finishAllActivity();
            this.changeView(LoginActivity.class,null);
        }else {
            PromptManager.showToast(this.getActivity(), ex.getMessage());
        }

    }

    @Override
    public void onFail(int what, int status, AppException ex, File file) {

    }

    @Override
    public void onProgress(int what, long progress, long totalSize) {

    }

    @Override
    public void onRetry(int what, int tryNo) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
