/*
 * Shows a role picker, records the chosen role in the shared OrderBean and forwards that bean to
 * the next screen. onCreate reads the bean from the incoming bundle or starts a new one, and loads
 * role names and descriptions as two arrays whose positions 0 to 2 pair with rb_1 to rb_3. It then
 * preselects a role from the cached user and wires the group listener that keeps applyRole and the
 * description text in step with the checked button. upDataRole, onSuccess and onFail form a
 * separate request path that posts the chosen role and moves to RolePayActivity with the returned
 * id.
 */
package com.elsatro.service.ui2.updatarole;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.ToastUtils;
import com.elsatro.service.widget.NestRadioGroup;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

/**
 * Lets the user pick the role to apply for. The chosen value goes into requestParaBean.applyRole,
 * and the bean is passed on to RecommendActivity (FillNameActivity when applying for someone
 * else) when tv_go is tapped.
 */
public class ChooseRoleActivity extends ElsaTroBaseActivity {
    /**
     * Role names from resources; position i pairs with radio button i+1 and with
     * roles_description[i].
     */
    private String[] roles;
    private String[] roles_description;
    private UserBean mUserBean;

    private TextView btn_leftmenu, tv_go;
    private NestRadioGroup nest;
    private TextView tv_content;
    private RadioButton rb_1, rb_2, rb_3;
    /**
     * Shared across the flow's screens: each screen fills its own fields and passes the same bean
     * on in its bundle.
     */
    private OrderBean requestParaBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_role);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            requestParaBean = (OrderBean) bundle.getSerializable("orderBean");
        } else {
            requestParaBean = new OrderBean();
        }
        roles = getResources().getStringArray(R.array.role_arry);
        roles_description = getResources().getStringArray(R.array.role_description);
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);
        nest = (NestRadioGroup) findViewById(R.id.nest);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_go = (TextView) findViewById(R.id.tv_go);
        rb_1 = (RadioButton) findViewById(R.id.rb_1);
        rb_2 = (RadioButton) findViewById(R.id.rb_2);
        rb_3 = (RadioButton) findViewById(R.id.rb_3);
        tv_go.setOnClickListener(this);
        btn_leftmenu.setOnClickListener(this);
        setStatusBarTint(this, Color.parseColor("#80090d"));
        // Cached logged-in user. When it is absent nothing is preselected, and applyRole keeps
        // whatever the incoming bean had until the user taps a button.
        mUserBean = (UserBean) ACache.get(this).getAsObject("userBean");
        if (mUserBean != null) {
            if (requestParaBean.isPassive) {
                // Preselect the role one step above the user's current role
                int index = getRoleIndex() + 1;
                tv_content.setText(roles_description[index]);
                requestParaBean.applyRole = roles[index];
                if (index == 0) {
                    rb_1.setChecked(true);
                } else if (index == 1) {
                    rb_1.setEnabled(false);
                    rb_2.setChecked(true);
                } else if (index == 2) {
                    rb_2.setEnabled(false);
                    rb_1.setEnabled(false);
                    rb_3.setChecked(true);
                }
            } else {
                // For a non-passive request the first role is the default, whatever the user's own
                // role is.
                tv_content.setText(roles_description[0]);
                requestParaBean.applyRole = roles[0];
                rb_1.setChecked(true);
            }
        }

        // Fires on each change. Checking the same button inside the callback keeps it checked, and
        // applyRole and the text are set to that button's position.
        nest.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_1) {
                    rb_1.setChecked(true);
                    requestParaBean.applyRole = roles[0];
                    tv_content.setText(roles_description[0]);
                } else if (checkedId == R.id.rb_2) {
                    rb_2.setChecked(true);
                    requestParaBean.applyRole = roles[1];
                    tv_content.setText(roles_description[1]);
                } else if (checkedId == R.id.rb_3) {
                    requestParaBean.applyRole = roles[2];
                    tv_content.setText(roles_description[2]);
                    rb_3.setChecked(true);
                }
            }
        });
        // Any role other than the plain "USER" sets isCheck on the bean; mUserBean.role must be
        // non-null here.
        if (mUserBean != null && !mUserBean.role.equals("USER")) {
            requestParaBean.isCheck = true;
        }

    }

    /**
     * Linear scan for the first exact match of the user's role, returning -1 when none matches. It
     * reads mUserBean, so callers check that for null first, as onCreate does.
     */
    private int getRoleIndex() {
        for (int i = 0; i < roles.length; i++) {
            String role = roles[i];
            if (mUserBean.role.equals(role)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                this.finish();
                break;
            // Nothing is validated here; whatever applyRole holds at tap time travels on with the
            // bean.
            case R.id.tv_go:
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderBean", requestParaBean);
                changeView(requestParaBean.isPassive ? RecommendActivity.class : FillNameActivity.class, bundle);
                break;
        }
    }

    /**
     * Shows a loading HUD, then posts the chosen role with isServiceApp set to "true". The
     * activity is handed to the response handler, and the outcome is handled in onSuccess or
     * onFail.
     */
    private void upDataRole() {
        SimpleHUD.showLoadingMessage(ChooseRoleActivity.this, "请稍等...", false);
        RequestParams params = new RequestParams();
        params.add("role", requestParaBean.applyRole);
        params.add("isServiceApp", "true");
        HttpClients.getInstance(this).upDataRole(params, new JSONHttpResponseHandler<String>(ChooseRoleActivity.this, null));
    }

    @Override
    public void onSuccess(int what, int statusCode, String responeString,
                          BaseBean mBaseBean) {
        super.onSuccess(what, statusCode, responeString, mBaseBean);
        // The raw response is parsed again here, and its data field becomes the bean's id before
        // the screen moves to RolePayActivity.
        BaseBean bean = JSON.parseObject(responeString, BaseBean.class);
        requestParaBean.id = bean.data;
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderBean", requestParaBean);
        changeView(RolePayActivity.class, bundle);
    }

    @Override
    public void onFail(int what, int statusCode, String responeString,
                       AppException appException) {
        Log.i("devlog", "responeString" + responeString);
        // Dismisses the HUD that upDataRole showed, then shows a toast whose text ToastUtils
        // builds from the response and status code.
        SimpleHUD.dismiss();
        PromptManager.showToast(this, ToastUtils.showMessage(this, responeString, statusCode));
    }
}
