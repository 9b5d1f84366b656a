/*
 * Shows a full-width menu docked to the bottom of the screen that routes the user to publishing,
 * role application and shop service screens. Request publishing needs UserBean.isPermission, and
 * the two service buttons need UserBean.isSeller plus a non-empty shopId from the cached
 * "userBean"; users who fail a role check are sent to SjroleActivity. The apply button first asks
 * the server for the current role status and opens MyRoleActivity or AppleRoleManagerActivity from
 * the reply. A RESULT_OK for request code 1 closes the menu.
 */
package com.elsatro.service.ui.release;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.apply.AppleRoleManagerActivity;
import com.elsatro.service.ui.personal.MyRoleActivity;
import com.elsatro.service.ui2.SjroleActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

public class ReleaseIndexActivity extends ElsaTroBaseActivity implements View.OnClickListener {


    /**
     * Request code whose RESULT_OK answer closes this menu in onActivityResult.
     */
    private final int REQUEST_CODE = 1;
    /**
     * Tag passed to the JSON handler and compared in onSuccess and onFail to tell the role status
     * reply apart.
     */
    private final int GET_ORDER_INFO = 16;

    private Button btn_request;
    private Button btn_apply;
    private Button btn_standard;
    private Button btn_service;
    private Button btn_close;

    private UserBean mUserBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_index);
        initView();
        Window window = this.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        // Docks the window at the bottom-left edge, filling the width and wrapping the content
        // height.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        // Read only once, at creation; the service buttons use its shopId, so shop details filled
        // in later are seen only after the menu is reopened.
        mUserBean = ((UserBean) ACache.get(this).getAsObject("userBean"));

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        btn_request = (Button) findViewById(R.id.btn_request);
        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_standard = (Button) findViewById(R.id.btn_standard);
        btn_service = (Button) findViewById(R.id.btn_service);
        btn_close = (Button) findViewById(R.id.btn_close);

        btn_request.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
        btn_standard.setOnClickListener(this);
        btn_service.setOnClickListener(this);
        btn_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_request:
                // Users without the permission go to SjroleActivity, and return skips the publish
                // screen.
                if (!UserBean.isPermission(this)) {
                    changeView(SjroleActivity.class, null);
                    return;
                }
                changeView(ReleaseRequestActivity.class, null);
                break;
            case R.id.btn_apply:
                getCurrentRoleStatus();
                break;
            case R.id.btn_standard:
                if (UserBean.isSeller(this)) {
                    // Sellers without a shopId get a toast asking them to complete the shop
                    // information instead of navigating.
                    if (!TextUtils.isEmpty(mUserBean.shopId)) {
                        Bundle bundle = new Bundle();
                        // The only difference from the btn_service branch is this "title" value
                        // passed to ServiceMethodActivity.
                        bundle.putString("title", "service_standard");
                        changeView(ServiceMethodActivity.class, bundle);
                    } else {
                        PromptManager.showToast(this, "请完善店铺信息");
                    }
                } else {
                    changeView(SjroleActivity.class, null);
                }
                break;
            case R.id.btn_service:
                if (UserBean.isSeller(this)) {
                    if (!TextUtils.isEmpty(mUserBean.shopId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "service");
                        changeView(ServiceMethodActivity.class, bundle);
                    } else {
                        PromptManager.showToast(this, "请完善店铺信息");
                    }
                } else {
                    changeView(SjroleActivity.class, null);
                }
                break;
            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 获取申请信息
     */

    private void getCurrentRoleStatus() {
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        HttpClients httpClients = HttpClients.getInstance(this);
        // The reply is parsed into an OrderBean and reported with the GET_ORDER_INFO tag.
        httpClients.getCurrentRoleStatus(params, new JSONHttpResponseHandler<OrderBean>(this, OrderBean.class, GET_ORDER_INFO));
    }

    @Override
    public void onSuccess(int what, int statusCode, String responeString,
                          BaseBean bean) {
        super.onSuccess(what, statusCode, responeString, bean);
        if (what == GET_ORDER_INFO) {
            OrderBean orderBean = (OrderBean) bean;
            Bundle bundle = new Bundle();
            bundle.putSerializable("orderBean", orderBean);
            // Only the exact status "REQUEST_FINISHED" leads to MyRoleActivity; any other status
            // opens AppleRoleManagerActivity with the same bean.
            if (orderBean.status.equals("REQUEST_FINISHED")) {
                changeView(MyRoleActivity.class, bundle);
            } else {
                changeView(AppleRoleManagerActivity.class, bundle);
            }
        }
    }

    @Override
    public void onFail(int what, int statusCode, String responeString,
                       AppException ex) {
        SimpleHUD.dismiss();
        if (what == GET_ORDER_INFO) {
            // A 400 reply also opens MyRoleActivity, but without an order bundle; other failures
            // only close the HUD.
            if (statusCode == 400) {
                changeView(MyRoleActivity.class, null);
            }
        }
    }

}
