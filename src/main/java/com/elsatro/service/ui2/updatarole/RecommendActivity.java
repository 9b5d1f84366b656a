/*
 * Collects an optional referrer phone number for a role application and decides where the flow
 * goes next. onCreate loads the OrderBean passed in by the previous screen, and the next button
 * writes the typed phone into it before branching. Based on the applied role and the cached user's
 * verifyStatus, it either submits the application at once through submitData or forwards the bean
 * to HandIdActivity. On a successful submit, onSuccess stores the returned id and status in the
 * bean and passes it on to RolePayActivity.
 */
package com.elsatro.service.ui2.updatarole;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

/**
 * 函数作用:是否有推荐人
 */
public class RecommendActivity extends ElsaTroBaseActivity {

    private TextView tv_tile;//顶部标题
    private TextView btn_leftmenu;//返回
    private TextView tv_go;//下一步
    private EditText et_recommend_phone;//推荐人电话号码
    /**
     * Order carried through the application screens; it is loaded in onCreate, then changed here
     * before being forwarded.
     */
    private OrderBean requestParaBean;


    /**
     * Request code given to submitData's handler so that onSuccess can recognise its reply.
     */
    private final int UPLOAD_INFO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);

        // The order comes in a nested Bundle under the key "bundle"; if that is absent,
        // requestParaBean stays null.
        Bundle mbundle = getIntent().getBundleExtra("bundle");
        if (mbundle != null) {
            requestParaBean = (OrderBean) mbundle.getSerializable("orderBean");
        }
        tv_go = (TextView) findViewById(R.id.tv_go);
        et_recommend_phone = (EditText) findViewById(R.id.et_recommend_phone);
        tv_tile = (TextView) findViewById(R.id.tv_tile);
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);

        tv_tile.setText("\"是否有推荐人\"");
        btn_leftmenu.setOnClickListener(this);
        tv_go.setOnClickListener(this);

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
                // User profile cached by ACache under "userBean"; its verifyStatus decides whether
                // HandIdActivity can be skipped when no phone is given.
                UserBean mUserBean = (UserBean) ACache.get(this).getAsObject("userBean");
                Bundle bundle = new Bundle();
                String phone = et_recommend_phone.getText().toString();
                // The phone is stored even when empty, and the bundle is built before the branch,
                // so every path forwards the same bean.
                requestParaBean.recommentPhone = phone;
                bundle.putSerializable("orderBean", requestParaBean);
                // Empty phone: MEMBER applications, or users with verifyStatus 0 or 1, submit now.
                // A non-MEMBER role with verifyStatus 2 goes to HandIdActivity.
                if (TextUtils.isEmpty(phone)) {
                    if (requestParaBean.applyRole.equals("MEMBER") || mUserBean.verifyStatus == 0 || mUserBean.verifyStatus == 1) {
                        submitData();
                    } else {
                        changeView(HandIdActivity.class, bundle);
                    }
                } else {
                    // Only the length is checked, so any 11-character text passes and a 10-digit
                    // number gets the toast. With a phone given, verifyStatus is not consulted and
                    // only MEMBER submits directly.
                    if (phone.length() != 11) {
                        PromptManager.showToast(this, "请输入正确的电话号码");
                    } else {
                        if (requestParaBean.applyRole.equals("MEMBER")) {
                            submitData();
                        } else {
                            changeView(HandIdActivity.class, bundle);
                        }
                    }
                }
                break;
        }
    }

    //一次性提交数据----网络请求数据
    private void submitData() {
        // Shows a blocking HUD that onSuccess dismisses. Only applyRole is sent, plus the referrer
        // phone when there is one.
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        params.add("applyRole", requestParaBean.applyRole);
        // An empty phone leaves the parameter out entirely rather than sending an empty value.
        if (!TextUtils.isEmpty(requestParaBean.recommentPhone)) {
            params.add("recommentPhone", requestParaBean.recommentPhone);
        }
        HttpClients.getInstance(this).applyCreateV1(params, new JSONHttpResponseHandler<>(this, null, UPLOAD_INFO));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        switch (what) {
            case UPLOAD_INFO:
                SimpleHUD.dismiss();
                // The body is parsed again here; its data field holds the new application id,
                // which RolePayActivity sends as "id" in each payment request.
                BaseBean b = JSON.parseObject(responeString, BaseBean.class);
                requestParaBean.id = b.data;
                requestParaBean.status = "STEP1_MODIFY_INFO";
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderBean", requestParaBean);
                changeView(RolePayActivity.class, bundle);
                break;
            default:
                break;
        }
    }

}
