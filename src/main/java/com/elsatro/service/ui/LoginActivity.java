/*
 * Signs a user in with phone and password, then runs a chain of asynchronous steps before leaving
 * the screen. The HTTP reply comes back to onSuccess under LOGIN_CODE. A valid LoginEntity has its
 * token and user stored in ACache, and push is registered with the user id. JMessage login then
 * starts. loginJmessage registers the account on one specific failure code and retries, and on
 * success updateUserInfo copies the nickname before loginFinish picks the next screen. The loading
 * HUD stays up across these steps and is dismissed by the JMessage callbacks.
 */
package com.elsatro.service.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.LoginEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.personal.SettingPhotoActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.JpushUtils;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

/**
 * 登录：手机号+密码。成功后保存Token和用户，注册推送别名，登录极光IM，
 * 没有昵称的用户先去设置头像昵称；否则回到要求登录的页面，没有页面时进入主页
 */
public class LoginActivity extends ElsaTroBaseActivity {

    private EditText et_phone;
    private EditText et_password;
    private Button btn_login;

    /**
     * Request code given to the response handler and matched in onSuccess to pick out the login
     * reply.
     */
    private final int LOGIN_CODE = 1;
    /**
     * Set from the login reply. updateUserInfo reads its nickname, so it must be set before the
     * JMessage chain starts.
     */
    private UserBean mUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录");
        isHiddenRightView(true);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
        }
    }

    /**
     * Both inputs are trimmed, so whitespace-only input counts as empty and stops before any
     * request is sent.
     */
    private void login() {
        String phone = et_phone.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            PromptManager.showToast(this, "请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            PromptManager.showToast(this, "请输入密码");
            return;
        }
        SimpleHUD.showLoadingMessage(this, "正在登录...", true);
        RequestParams params = new RequestParams();
        params.put("mobileNumber", phone);
        params.put("password", password);
        // The handler parses the reply as LoginEntity and routes it back to this activity's
        // onSuccess with LOGIN_CODE.
        HttpClients.getInstance(this).login(params,
                new JSONHttpResponseHandler<>(this, LoginEntity.class, LOGIN_CODE));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == LOGIN_CODE) {
            // A null bean or a bean of another type is handled like a reply without user or token,
            // and only the failure toast is shown.
            LoginEntity entity = bean instanceof LoginEntity ? (LoginEntity) bean : null;
            if (entity == null || entity.user == null || TextUtils.isEmpty(entity.Token)) {
                PromptManager.showToast(this, "登录失败,请重试");
                return;
            }
            mUserBean = entity.user;
            // HBSHttpClient 以 "Token "+Authorization 发送
            ACache.get(this).put("Authorization", entity.Token);
            ACache.get(this).put("userBean", mUserBean);
            // The push registration is keyed by the server user id, while JMessage below uses the
            // mobile number as the account name.
            JpushUtils.getInstance(this).registerJpush(mUserBean.id);
            SimpleHUD.showLoadingMessage(this, "正在登录...", true);
            loginJmessage(mUserBean.mobileNumber, "<JMESSAGE_PASSWORD>");
        }
    }

    /**
     * Result 0 goes on to the profile update. Result 801003 leads to registering the account,
     * which calls this method again on success. Any other code dismisses the HUD and shows a
     * toast.
     */
    private void loginJmessage(final String userId, final String password) {
        JMessageClient.login(userId, password, new BasicCallback() {
            @Override
            public void gotResult(int result, String desc) {
                LogUtils.info("helperlog", "登录jmessage 服务器=" + result + ",  desc=" + desc);
                if (result == 0) {
                    updateUserInfo();
                } else if (result == 801003) {
                    registerJmessage(userId, password);
                } else {
                    SimpleHUD.dismiss();
                    PromptManager.showToast(LoginActivity.this, "登陆失败,请重试");
                }
            }
        });
    }

    /**
     * On success it logs in again with the same credentials; on any failure the chain stops with a
     * toast.
     */
    private void registerJmessage(final String userId, final String password) {
        JMessageClient.register(userId, password, new BasicCallback() {
            @Override
            public void gotResult(int result, String desc) {
                LogUtils.info("helperlog", "注册 result=" + result + ",  desc=" + desc);
                if (result == 0) {
                    loginJmessage(userId, password);
                } else {
                    SimpleHUD.dismiss();
                    PromptManager.showToast(LoginActivity.this, "JMessage注册失败");
                }
            }
        });
    }

    /**
     * Copies the server nickname into the JMessage profile. The update result is only logged, so
     * loginFinish runs whether the update succeeded or not.
     */
    private void updateUserInfo() {
        UserInfo myInfo = JMessageClient.getMyInfo();
        myInfo.setNickname(mUserBean.nickName);
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo, new BasicCallback() {
            @Override
            public void gotResult(int result, String desc) {
                LogUtils.info("helperlog", "更新用户信息: status=" + result + "  ,desc=" + desc);
                SimpleHUD.dismiss();
                loginFinish();
            }
        });
    }

    /**
     * 登录完成后的去向
     */
    private void loginFinish() {
        // The main-page check looks for an open instance of either main activity class. If one is
        // found, the login screen just finishes and the user returns to the screen below it.
        if (!UserBean.isNickName(this)) {
            //还没有昵称：先设置头像和昵称
            changeView(SettingPhotoActivity.class, null, true);
        } else if (AppManager.getAppManager().getActivity(com.elsatro.service.ui2.MainActivity.class) == null
                && AppManager.getAppManager().getActivity(MainActivity.class) == null) {
            //没有打开的主页(如退出登录、登录过期后)
            changeView(com.elsatro.service.ui2.MainActivity.class, null, true);
        } else {
            //回到要求登录的页面
            finish();
        }
    }
}
