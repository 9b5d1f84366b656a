/*
 * Lets the user pick an avatar photo and enter a nickname, then saves both. The picked local file
 * is uploaded, the returned address and the nickname go to the server, the cached user object is
 * updated, and the JMessage account gets the new nickname and avatar file. Control runs from the
 * gallery callback, which fills photoUrl, to submit, which checks both inputs and starts the
 * upload. It then reaches the boolean onSuccess, which fills mUserBean and sends the update, and
 * finally the response onSuccess, which reads mUserBean and leaves for MainActivity. The loading
 * HUD shown in submit stays up across this whole chain.
 */
package com.elsatro.service.ui2.updatarole;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui2.MainActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.GalleryFinal.GalleryConfig;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;

/**
 * Project Name: ElsaTroService
 * File Name: com.elsatro.service.ui2.updatarole.SetTouXiangActivity.java
 * ClassDescription:  完善头像和昵称的 acitivity
 */
public class SetTouXiangActivity extends ElsaTroBaseActivity implements GalleryFinal.OnHanlderResultCallback {

    /**
     * Request code given to the JSON handler for the profile update, so the response onSuccess can
     * pick out that reply among others sharing the callback.
     */
    private final int  REQUEST_PHOTO_CODE = 50;
    private TextView tv_yihou;
    private TextView tv_go;
    private TextView btn_leftmenu;
    private ImageView iv_photo;
    private EditText et_nickname;
    /**
     * Holds the nickname and uploaded avatar address between sending the update request and
     * handling its reply.
     */
    private UserBean  mUserBean;
    /**
     * Local path of the photo picked in the gallery; submit refuses to proceed while it is empty.
     */
    private String    photoUrl;
    private String    mNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_touxiang);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        tv_yihou = (TextView) findViewById(R.id.tv_yihou);
        tv_go = (TextView) findViewById(R.id.tv_go);
        btn_leftmenu.setOnClickListener(this);
        tv_yihou.setOnClickListener(this);
        tv_go.setOnClickListener(this);
        iv_photo.setOnClickListener(this);

        setStatusBarTint(this, Color.parseColor("#80090d"));

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                finish();
                break;
            case R.id.tv_go:
                submit();
                break;
            case R.id.iv_photo:
                GalleryConfig.showDialog(this, getSupportFragmentManager(), this);
                break;
            case R.id.tv_yihou:
                // Skips this step and opens MainActivity without validating or saving anything.
                changeView(MainActivity.class, null, true);
                break;
            default:
                break;
        }
    }

    private void submit() {
        if (TextUtils.isEmpty(photoUrl)) {
            PromptManager.showToast(getApplicationContext(), "头像不能为空");
            return;
        }

        // Trimmed, so a nickname of only spaces counts as empty and is rejected.
        String nickname = et_nickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        mNickname = nickname;
        // The HUD is dismissed only on upload failure or in the JMessage nickname callback, so
        // each success path must reach that callback.
        SimpleHUD.showLoadingMessage(this, true);
        startUploadImage(photoUrl);
        //修改用户信息
    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {
        super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
        if (isSucc) {
            // The nickname checked in submit() is used, so edits made to the field while the
            // upload runs are not saved.
            String nickname = mNickname;
            mUserBean = new UserBean();
            mUserBean.nickName = nickname;
            // Only the first uploaded address is used, matching the single path passed to
            // startUploadImage.
            mUserBean.avatar = uploadSuccessedAddress[0];

            RequestParams params = new RequestParams();
            params.add("nickName", nickname);
            params.add("avatar", uploadSuccessedAddress[0]);
            HttpClients.getInstance(this).
                    updateNickNameOrAvatar(params, new JSONHttpResponseHandler<>(this, BaseBean.class, REQUEST_PHOTO_CODE));
        } else {
            SimpleHUD.dismiss();
            PromptManager.showToast(this, "图片上传失败");
        }
    }

    @Override
    public void onSuccess(int what, int resultCode, String responeString, BaseBean bean) {
        super.onSuccess(what, resultCode, responeString, bean);
        if (what == REQUEST_PHOTO_CODE) {
            // Merges into the cached user rather than replacing it, so other cached fields
            // survive; a missing entry starts from an empty UserBean. mUserBean must already be
            // set by the upload handler.
            UserBean userBean = (UserBean) ACache.get(this).getAsObject("userBean");
            if (userBean == null)
                userBean = new UserBean();
            userBean.avatar = mUserBean.avatar;
            userBean.nickName = mUserBean.nickName;
            ACache.get(this).put("userBean", userBean);

            //修改极光推送用户信息
            UserInfo userInfo = JMessageClient.getMyInfo();
            // Only the nickname field is pushed here; the avatar goes separately below as the
            // local file, not the server address.
            userInfo.setNickname(userBean.nickName);
            JMessageClient.updateMyInfo(UserInfo.Field.nickname, userInfo, new BasicCallback() {
                @Override
                public void gotResult(int i, String s) {
                    LogUtils.info("smarhit", "更新用户信息: status=" + i + "  ,desc=" + s);
                    SimpleHUD.dismiss();
                    // If AppManager still tracks a MainActivity, finishing returns to it;
                    // otherwise a new one is opened. Navigation happens whatever status this
                    // callback reports.
                    if (AppManager.getAppManager().getActivity(MainActivity.class) != null) {
                        finish();
                    } else {
                        changeView(MainActivity.class, null);
                    }
                }
            });

            if (!TextUtils.isEmpty(photoUrl)) {
                // Runs alongside the nickname update; its result is only logged and navigation
                // does not wait for it.
                JMessageClient.updateUserAvatar(new File(photoUrl), new BasicCallback() {
                    @Override
                    public void gotResult(int i, String s) {
                        LogUtils.info("fanbo","uploadUrl"+photoUrl+"设置"+i+"   s  "+s);
                    }
                });
            }

        }
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        // Only the first picked photo is kept; a new pick replaces photoUrl and the preview.
        photoUrl = resultList.get(0).getPhotoPath();
        ImageUtil.displayImage(this, new File(photoUrl), iv_photo);
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }
}
