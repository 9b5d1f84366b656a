/*
 * Shows a compact profile header and menu, refreshed from the server on each resume, and routes
 * taps on the role text by the user's current role request. The profile response is cached under
 * "userBean", and upPersonDate draws the header from that cache. Tapping the role text starts a
 * role-status request behind a progress HUD. Its result, or a 400 failure, decides between
 * MyRoleActivity and AppleRoleManagerActivity. The two request codes keep the replies apart in
 * onSuccess and onFail.
 */
package com.elsatro.service.ui2;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.apply.AppleRoleManagerActivity;
import com.elsatro.service.ui.personal.MyNickDialog;
import com.elsatro.service.ui.personal.MyRoleActivity;
import com.elsatro.service.ui.personal.PerfectInfoActivity;
import com.elsatro.service.ui.personal.RelationshipActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.widget.CircleImageView;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

public class PersonalCenterActivity extends ElsaTroBaseActivity {
    private TextView tv_upgrade, tv_edit_info, tv_relationship, tv_recommend, tv_name, tv_address, tv_role;
    private CircleImageView civ_user_img;
    private ImageView iv_back;
    /**
     * Request ids for the role-status and profile requests; they only need to differ from each
     * other within this activity.
     */
    private final int GET_ORDER_INFO = 16;
    private final int GET_PERSONINFO_REQUEST_CODE = 0x121;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        initView();
        setStatusBarTint(this, Color.BLACK);
    }

    private void initView() {
        civ_user_img = (CircleImageView) findViewById(R.id.civ_user_img);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_role = (TextView) findViewById(R.id.tv_role);
        tv_upgrade = (TextView) findViewById(R.id.tv_upgrade);
        tv_edit_info = (TextView) findViewById(R.id.tv_edit_info);
        tv_relationship = (TextView) findViewById(R.id.tv_relationship);
        tv_recommend = (TextView) findViewById(R.id.tv_recommend);
        tv_upgrade.setOnClickListener(this);
        tv_edit_info.setOnClickListener(this);
        tv_relationship.setOnClickListener(this);
        tv_recommend.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        civ_user_img.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_role.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpClients.getInstance(this).getPersonInfo(new RequestParams(),
                new JSONHttpResponseHandler(this, UserBean.class, GET_PERSONINFO_REQUEST_CODE));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Targets follow the ids, not the labels: tv_relationship opens the wallet and
        // tv_recommend opens RelationshipActivity.
        switch (v.getId()) {
            case R.id.tv_upgrade:
                changeView(SjroleActivity.class, null);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit_info:
                changeView(PerfectInfoActivity.class, null);
                break;
            case R.id.tv_relationship:
                changeView(MyWalletActivity.class, null);
                break;
            case R.id.tv_recommend:
                changeView(RelationshipActivity.class, null);
                break;
            // Tapping the avatar opens PersonNewActivity, while tapping the name opens a nickname
            // dialog instead.
            case R.id.civ_user_img:
                changeView(PersonNewActivity.class, null);
                break;
            case R.id.tv_name:
                new MyNickDialog(this).show();
                break;
            case R.id.tv_role:
                getCurrentRoleStatus();
                break;
        }
    }

    /**
     * Redraws the header from the cached "userBean" rather than from a parameter, so it shows
     * whatever was stored last. With nothing cached it changes nothing.
     */
    private void upPersonDate() {
        UserBean mUserBean = (UserBean) ACache.get(this).getAsObject("userBean");
        if (mUserBean != null) {
            // An empty avatar URL skips image loading and keeps the current picture.
            if (!TextUtils.isEmpty(mUserBean.avatar)) {
                ImageUtil.displayImage(this, mUserBean.avatar, civ_user_img);
            }
            tv_name.setText(mUserBean.nickName);
            tv_role.setText(mUserBean.getRoleInfo());
            tv_address.setText(mUserBean.city);
        }
    }

    private void getCurrentRoleStatus() {
        // onFail dismisses this HUD explicitly; on success the reply opens the next screen.
        SimpleHUD.showLoadingMessage(this, "请稍等...", true);
        RequestParams params = new RequestParams();
        HttpClients.getInstance(this).getCurrentRoleStatus(params,
                new JSONHttpResponseHandler(this, OrderBean.class, GET_ORDER_INFO));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == GET_PERSONINFO_REQUEST_CODE) {
            UserBean mUserBean = (UserBean) bean;
            if (mUserBean != null) {
                // upPersonDate reads the cache, so the fresh user is stored first.
                ACache.get(this).put("userBean", mUserBean);
                upPersonDate();
            }
        } else if (what == GET_ORDER_INFO) {
            OrderBean orderBean = (OrderBean) bean;
            Bundle bundle = new Bundle();
            bundle.putSerializable("orderBean", orderBean);
            // Status "REQUEST_FINISHED" goes straight to MyRoleActivity with the order. Any other
            // status is settled by the cached role below.
            if (orderBean.status.equals("REQUEST_FINISHED")) {
                changeView(MyRoleActivity.class, bundle);
            } else {
                // Without a cached "userBean" the role counts as neither SELLER nor AGENT; the
                // PersonalCenterActivity request is what stores it.
                UserBean userBean = (UserBean) ACache.get(this).getAsObject("userBean");
                // Example: role "SELLER" or "AGENT" opens MyRoleActivity, while any other role
                // string or a null user opens AppleRoleManagerActivity. Either way the order
                // travels in the bundle under "orderBean".
                if (userBean == null || (!"SELLER".equals(userBean.role) && !"AGENT".equals(userBean.role))) {
                    changeView(AppleRoleManagerActivity.class, bundle);
                } else {
                    changeView(MyRoleActivity.class, bundle);
                }
            }
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        // Every failure clears the HUD, but only a 400 reply to the role-status request navigates,
        // opening MyRoleActivity with no extras. Profile failures leave the header as it was.
        SimpleHUD.dismiss();
        if (what == GET_ORDER_INFO && status == 400) {
            changeView(MyRoleActivity.class, null);
        }
    }
}
