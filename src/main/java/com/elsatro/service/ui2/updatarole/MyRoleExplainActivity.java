/*
 * Shows the cached user's current role and the matching explanation from the role_explain string
 * array. The apply button opens ChooseRoleActivity unless the user already holds the highest role
 * handled here.
 */
package com.elsatro.service.ui2.updatarole;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.utils.ACache;

/**
 * 角色说明
 */
public class MyRoleExplainActivity extends ElsaTroBaseActivity {

    private TextView btn_leftmenu;
    private TextView tv_role;
    private TextView tv_role_lable;
    private TextView tv_content;
    private TextView tv_apply_role;

    private final int GET_ORDER_INFO = 1;
    private UserBean profileBean;
    private String[] role_explain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_role_explain);
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_role = (TextView) findViewById(R.id.tv_role);
        tv_role_lable = (TextView) findViewById(R.id.tv_role_lable);
        tv_apply_role = (TextView) findViewById(R.id.tv_apply_role);
        btn_leftmenu.setOnClickListener(this);
        tv_apply_role.setOnClickListener(this);
        profileBean = (UserBean) ACache.get(this).getAsObject("userBean");
        role_explain = getResources().getStringArray(R.array.role_explain);
        setStatusBarTint(this, Color.parseColor("#9e2024"));
        showData();
    }

    /**
     * Maps the role code to an index into role_explain and a display label. A code matching none
     * of the four branches keeps the defaults, index 0 and the first label.
     */
    private void showData() {
        int postion = 0;
        String role = "新用户";
        // profileBean and its role must be non-null; both come from the cached "userBean" object.
        if (profileBean.role.equals("USER")) {
            postion = 0;
            role = "新用户";
        } else if (profileBean.role.equals("MEMBER")) {
            postion = 1;
            role = "会员";
        } else if (profileBean.role.equals("SELLER")) {
            postion = 2;
            role = "商家";
        } else if (profileBean.role.equals("AGENT")) {
            postion = 3;
            role = "高级商家";
            // AGENT is the last role in this mapping, so there is nothing higher to apply for and
            // the apply button is hidden.
            tv_apply_role.setVisibility(View.GONE);
        }

        tv_role.setText(role);
        // The label's layout text serves as the format pattern, and the role name fills its
        // placeholder.
        tv_role_lable.setText(String.format(tv_role_lable.getText().toString(), role));
        // role_explain needs at least four entries in this order, since AGENT reads index 3.
        tv_content.setText(role_explain[postion]);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                finish();
                break;
            case R.id.tv_apply_role:
                changeView(ChooseRoleActivity.class, null);
                break;
        }
    }


}
