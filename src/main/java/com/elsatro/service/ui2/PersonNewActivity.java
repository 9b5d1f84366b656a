/*
 * Displays the signed-in user's profile, loaded from the server each time the screen resumes.
 * onSuccess picks out the response by GET_PERSONINFO_REQUEST_CODE, caches it under "userBean" for
 * other screens and renders it through showData. While the request runs, the base class's
 * load-view helper covers the scroll view. On failure it shows an error view whose click retries
 * the same request. Header taps close the screen or open the upgrade, edit-info and wallet
 * screens.
 */
package com.elsatro.service.ui2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.personal.PerfectInfoActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.ImageUtil;
import com.loopj.android.http.RequestParams;

public class PersonNewActivity extends ElsaTroBaseActivity {
    private TextView btn_leftmenu;
    private ScrollView layout_content;
    private ImageView iv_bg, iv_photo;
    private TextView tv_name, tv_user_role, tv_sj, tv_bj, tv_tj, tv_sc, tv_qb, tv_user_name;
    private TextView tv_phone, tv_city, tv_address, tv_renz, tv_age, tv_xueli;
    private TextView tv_zhiye, tv_weixin;
    /**
     * Request id handed to JSONHttpResponseHandler so onSuccess and onFail can tell this request's
     * replies apart.
     */
    private final int GET_PERSONINFO_REQUEST_CODE = 0x01;
    /**
     * Display labels for the 1-based educate and profession codes, loaded in onCreate from string
     * arrays.
     */
    private String[] list_edu;
    private String[] list_profession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_person);
        initView();
        setStatusBarTint(this, Color.BLACK);
        // The arrays must be loaded before the first response reaches showData. onResume, which
        // starts the request, runs only after onCreate returns.
        list_edu = getResources().getStringArray(R.array.educational);
        list_profession = getResources().getStringArray(R.array.profession);
    }

    private void initView() {
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);
        layout_content = (ScrollView) findViewById(R.id.layout_content);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_user_role = (TextView) findViewById(R.id.tv_user_role);
        tv_sj = (TextView) findViewById(R.id.tv_sj);
        tv_bj = (TextView) findViewById(R.id.tv_bj);
        tv_sc = (TextView) findViewById(R.id.tv_sc);
        tv_tj = (TextView) findViewById(R.id.tv_tj);
        tv_qb = (TextView) findViewById(R.id.tv_qb);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_renz = (TextView) findViewById(R.id.tv_renz);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_xueli = (TextView) findViewById(R.id.tv_xueli);
        tv_zhiye = (TextView) findViewById(R.id.tv_zhiye);
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        tv_renz.setOnClickListener(this);
        tv_sj.setOnClickListener(this);
        tv_bj.setOnClickListener(this);
        tv_sc.setOnClickListener(this);
        tv_tj.setOnClickListener(this);
        tv_qb.setOnClickListener(this);
        btn_leftmenu.setOnClickListener(this);

        // The scroll view is handed to the loading helper and stays in the loading state until the
        // first reply or failure.
        setLoadViewHelper(layout_content);
        showLoading();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume, not just once in onCreate, refreshes the profile each time
        // the user comes back from a screen opened here.
        HttpClients.getInstance(this).getPersonInfo(new RequestParams(),
                new JSONHttpResponseHandler(this, UserBean.class, GET_PERSONINFO_REQUEST_CODE));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == GET_PERSONINFO_REQUEST_CODE) {
            UserBean mUserBean = (UserBean) bean;
            // A null bean leaves both the previous cache entry and the views untouched.
            if (mUserBean != null) {
                // Caching before rendering keeps the "userBean" entry that PersonalCenterActivity
                // reads in step with what this screen shows.
                ACache.get(this).put("userBean", mUserBean);
                showData(mUserBean);
            }
        }
    }

    private void showData(UserBean mUserBean) {
        if (mUserBean != null) {
            tv_name.setText(mUserBean.nickName);
            tv_user_role.setText(mUserBean.getRoleInfo());
            tv_user_name.setText(mUserBean.realName);
            tv_phone.setText(mUserBean.mobileNumber);
            tv_city.setText(mUserBean.city);
            tv_address.setText(mUserBean.liveAddress);
            tv_age.setText(mUserBean.age);
            // Codes are 1-based, with 0 meaning unset. For example, educate 3 shows list_edu[2],
            // while 0 or less leaves the view's previous text.
            if (mUserBean.educate > 0)
                tv_xueli.setText(list_edu[mUserBean.educate - 1]);
            if (mUserBean.profession > 0)
                tv_zhiye.setText(list_profession[mUserBean.profession - 1]);
            tv_weixin.setText(mUserBean.webchat);
            ImageUtil.displayImage(this, mUserBean.avatar, iv_photo);
            // Maps verifyStatus 0 to 3 onto four labels: pending review, verified, rejected and
            // not uploaded. Any other value leaves tv_renz unchanged.
            if (mUserBean.verifyStatus == 0) {
                tv_renz.setText("待审核");
            } else if (mUserBean.verifyStatus == 1) {
                tv_renz.setText("已认证");
            } else if (mUserBean.verifyStatus == 2) {
                tv_renz.setText("已拒绝");
            } else if (mUserBean.verifyStatus == 3) {
                tv_renz.setText("未上传");

            }
        }

    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        if (GET_PERSONINFO_REQUEST_CODE == what) {
            // The retry builds a new handler with the same request code, so its result flows back
            // through these same onSuccess and onFail branches. showLoading restores the loading
            // state first.
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    HttpClients.getInstance(PersonNewActivity.this).getPersonInfo(new RequestParams(),
                            new JSONHttpResponseHandler(PersonNewActivity.this, UserBean.class, GET_PERSONINFO_REQUEST_CODE));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                finish();
                break;
            case R.id.tv_sj:
                changeView(SjroleActivity.class, null);
                break;
            case R.id.tv_bj:
                changeView(PerfectInfoActivity.class, null);
                break;
            case R.id.tv_qb:
                changeView(MyWalletActivity.class, null);
                break;
        }
    }
}
