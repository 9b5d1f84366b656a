/*
 * Shows the signed-in user's platform role, read from the cached user profile, with a
 * role-specific explanation and upgrade guide taken from two string arrays. onCreate loads the
 * profile and both arrays before initView and showData run, because showData indexes the arrays
 * and changes views that initView binds. Clicks go either to the role application screen or to a
 * web page that explains the roles.
 */
package com.elsatro.service.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui.apply.AppleRoleManagerActivity;
import com.elsatro.service.ui.found.WebActivity;
import com.elsatro.service.utils.ACache;

/**
 * 描述：我的角色页面
 */
public class MyRoleActivity extends ElsaTroBaseActivity {
    private TextView tv_guild;
    private TextView tv_role;
    private TextView tv_content;
    private TextView tv_role_lable;
    private TextView tv_apply_role;
    /**
     * Read from ACache under the key "userBean"; showData reads its role field with no null check,
     * so the profile must already be cached.
     */
    private UserBean profileBean; // 个人信息
    /**
     * Indexed by the position showData picks (0 to 2), so each array needs at least three entries.
     */
    private String[] role_explain;
    private String[] role_guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_role);
        profileBean = (UserBean) ACache.get(this).getAsObject("userBean");
        role_explain = this.getResources().getStringArray(R.array.role_explain);
        role_guide = this.getResources().getStringArray(R.array.role_guide);

        setTitle("我的角色");
        setRightText("平台角色说明");
        initView();
        showData();
    }

    /**
     * 设置数据
     */
    private void showData() {
        // The defaults mean any role string not matched below is shown as a new user at position
        // 0, but with the guide still visible.
        String role = "新用户";
        int postion = 0;
        tv_guild.setVisibility(View.VISIBLE);

        if (profileBean.role.equals("USER")) {
            role = "新用户";
            postion = 0;
            tv_guild.setVisibility(View.GONE);
        } else if (profileBean.role.equals("MEMBER")) {
            role = "会员";
            postion = 1;
        } else if (profileBean.role.equals("SELLER")) {
            // SELLER and AGENT share position 2, so both get the same explanation and guide, and
            // neither sees the apply button.
            postion = 2;
            role = "商家";
            tv_apply_role.setVisibility(View.GONE);
        } else if (profileBean.role.equals("AGENT")) {
            postion = 2;
            role = "高级商家";
            tv_apply_role.setVisibility(View.GONE);
        }
        tv_role.setText(role);
        // The label's layout text is used as a format string with the role name filled in, so this
        // only works once, on the untouched layout text.
        tv_role_lable.setText(String.format(tv_role_lable.getText().toString(), role));

        tv_content.setText(role_explain[postion]);
        tv_guild.setText(role_guide[postion]);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_role = (TextView) findViewById(R.id.tv_role);
        tv_guild = (TextView) findViewById(R.id.tv_guild);
        tv_role_lable = (TextView) findViewById(R.id.tv_role_lable);
        tv_apply_role = (TextView) findViewById(R.id.tv_apply_role);
        tv_apply_role.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_apply_role:
                // Forwards the "bundle" extra this activity was started with unchanged.
                changeView(AppleRoleManagerActivity.class, getIntent().getBundleExtra("bundle"), true);
                break;
            case R.id.btn_rightmenu:// 右上角
                Bundle bundle = new Bundle();
                bundle.putString("URL", com.elsatro.service.entengine.HttpClients.getBaseUrl(this) + "mobileView/roleIntro");
                bundle.putString("title", "平台角色说明");
                changeView(WebActivity.class, bundle);
                break;
        }
    }
}
