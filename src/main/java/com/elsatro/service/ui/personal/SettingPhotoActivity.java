/*
 * Lets the user choose an avatar image and enter a nickname, then saves both to the server and the
 * local cache. Tapping the photo opens a picker, and onHanlderSuccess keeps the chosen file path
 * and shows a preview. Confirm checks the path and the trimmed name, shows a loading overlay and
 * starts the image upload. The three-argument onSuccess receives the upload outcome and, on
 * success, sends the nickname and uploaded address with REQUEST_PHOTO_CODE. The four-argument
 * onSuccess matches that code, merges both values into the cached "userBean" and opens
 * MainActivity.
 */
package com.elsatro.service.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.baoyz.actionsheet.ActionSheet;
import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.CircleImageView;
import com.elsatro.service.widget.GalleryFinal.GalleryConfig;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;

/**
 * 设置头像昵称
 */
public class SettingPhotoActivity extends ElsaTroBaseActivity implements View.OnClickListener, GalleryFinal.OnHanlderResultCallback, ActionSheet.ActionSheetListener
{
    private RelativeLayout rl_title;
    private CircleImageView civ_photo;
    private EditText et_name;
    private Button btn_comfirm;
    private TextView tv_cancel;

    /**
     * Preview width and height in dp, converted to pixels when the chosen image is shown.
     */
    private final int IMG_DEFAULT_DP = 60;
    /**
     * Tags the profile update request, so the four-argument onSuccess reacts only to that
     * response.
     */
    private final int REQUEST_PHOTO_CODE = 50;
    /**
     * Holds the local file path from the picker, not a remote address. It stays empty until an
     * image is chosen, and submit refuses to continue while it is empty.
     */
    private String uploadUrl;
    /**
     * Trimmed nickname saved by submit.
     */
    private String mName;
    /**
     * Built when the upload succeeds and read again when the update response arrives, so the cache
     * receives the same values that were sent.
     */
    private UserBean mUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingphoto);
        initView();
        setTitle("设置头像和昵称");
        isHiddenLeftView(true);
    }

    private void initView()
    {
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        civ_photo = (CircleImageView) findViewById(R.id.civ_photo);
        et_name = (EditText) findViewById(R.id.et_name);
        btn_comfirm = (Button) findViewById(R.id.btn_comfirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        civ_photo.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        btn_comfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.civ_photo://选择头像
                // The activity passes itself as the listener, and a picked image comes back
                // through onHanlderSuccess.
                GalleryConfig.showDialog(this, getSupportFragmentManager(), this);
                break;
            case R.id.tv_cancel://暂不设置
            {
                //主页已存在则直接关闭,否则打开主页
                if (AppManager.getAppManager().getActivity(MainActivity.class)!=null)
                {
                    this.finish();
                } else
                {
                    changeView(MainActivity.class, null, true);
                }
            }
            break;
            case R.id.btn_comfirm://确认提交
               submit();
                break;
        }
    }

    /**
     * 提交服务器
     */
    private void submit(){
        // The image is checked first, so with no image and no name only the missing-image message
        // appears.
        if (TextUtils.isEmpty(uploadUrl)){
            PromptManager.showToast(getApplicationContext(),"头像不能为空");
        }else{
            String name=et_name.getText().toString().trim();
            if (TextUtils.isEmpty(name)){
                Toast.makeText(this,"昵称不能为空",Toast.LENGTH_SHORT).show();
            }else
            {
                mName = name;
                // The loading overlay stays up through the upload and the update request; the
                // upload-failure branch dismisses it.
                SimpleHUD.showLoadingMessage(this, true);
                startUploadImage(uploadUrl);
            }
        }
    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress)
    {
        super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
        if (isSucc)
        {
            // The name checked in submit is used, so edits made to the field while the photo
            // uploads are not saved.
            String name=mName;
            //上传更新信息到服务器
            mUserBean=new UserBean();
            mUserBean.nickName=name;
            // Only one image is uploaded, so the first successful address is the avatar.
            mUserBean.avatar=uploadSuccessedAddress[0];

            RequestParams params=new RequestParams();
            params.add("nickName",name);
            params.add("avatar",uploadSuccessedAddress[0]);
            // The response carries REQUEST_PHOTO_CODE, which sends it to the four-argument
            // onSuccess.
            HttpClients.getInstance(this).updateNickNameOrAvatar(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, REQUEST_PHOTO_CODE));
        } else
        {
            // No further request follows a failed upload, so the overlay is closed here.
            SimpleHUD.dismiss();
            PromptManager.showToast(this, "图片上传失败");
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean)
    {
        super.onSuccess(what, status, responeString, bean);
        if (what == REQUEST_PHOTO_CODE)
        {
            UserBean userBean= (UserBean) ACache.get(this).getAsObject("userBean");
            // With no cached user, a new bean is stored that holds only the nickname and avatar.
            if (userBean==null){
                userBean=new UserBean();
            }
            // Only these two fields are overwritten; any other cached fields keep their values.
            userBean.avatar=mUserBean.avatar;
            userBean.nickName=mUserBean.nickName;
            ACache.get(this).put("userBean",userBean);
            PromptManager.showToast(getApplicationContext(), bean.message);
            changeView(MainActivity.class,null,true);
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel)
    {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index)
    {

    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList)
    {
        //选择图片之后
        uploadUrl = resultList.get(0).getPhotoPath();
        ImageUtil.displayImage(this, new File(uploadUrl), civ_photo, DensityUtil.dip2px(SettingPhotoActivity.this, IMG_DEFAULT_DP), DensityUtil.dip2px(SettingPhotoActivity.this, IMG_DEFAULT_DP));
    }

    /**
     * A failed pick leaves any earlier selection and preview in place.
     */
    @Override
    public void onHanlderFailure(int requestCode, String errorMsg)
    {

    }
}
