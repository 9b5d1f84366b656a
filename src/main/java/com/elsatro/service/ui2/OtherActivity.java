/*
 * Shows a menu screen whose rows open the help center, settings, personal page and about screens,
 * plus a logout button. initView wires each row and the logout view to this activity's onClick,
 * which hands the click to the base activity first. Navigation goes through the base class's
 * changeView with no extras. Logout asks for confirmation first. It then clears the cached
 * credentials, closes the tracked activities, stops push and chat sessions and opens the login
 * screen.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.zensaro.android.uikit.AboutActivity;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.personal.HelperCenterActivity;
import com.elsatro.service.ui.personal.PersonalFragment;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.UIAlertView;

public class OtherActivity extends ElsaTroBaseActivity {
    private LinearLayout layout_setting_main, layout_help, layout_personal, layout_aboutus;
    private TextView btn_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        initView();
    }

    private void initView() {
        setTitle("服务中心");
        layout_setting_main = (LinearLayout) findViewById(R.id.layout_setting_main);
        layout_help = (LinearLayout) findViewById(R.id.layout_help);
        btn_logout = (TextView) findViewById(R.id.btn_logout);
        layout_help.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        layout_setting_main.setOnClickListener(this);
        layout_personal = (LinearLayout) findViewById(R.id.layout_personal);
        layout_aboutus = (LinearLayout) findViewById(R.id.layout_aboutus);
        layout_personal.setOnClickListener(this);
        layout_aboutus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base activity sees the click before the menu ids are matched below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_help:
                changeView(HelperCenterActivity.class, null);
                break;
            case R.id.layout_setting_main:
                changeView(SettingMainActivity.class, null);
                break;
            case R.id.layout_personal:
                changeView(PersonalFragment.class, null);
                break;
            case R.id.layout_aboutus:
                changeView(AboutActivity.class, null);
                break;
            case R.id.btn_logout:
                // Button labels are indexed in order, so index 0 is the decline choice and index 1
                // the confirm choice. Only 1 is handled; any other index does nothing here.
                UIAlertView.showAlertView(this, "温馨提示", "是否退出登录", new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                    @Override
                    public void OnAlertViewClick(int destructive) {
                        switch (destructive) {
                            case 1:
                                // Removing both cache keys signs the user out locally:
                                // "Authorization" and the cached "userBean" that
                                // PersonalCenterActivity reads its header from.
                                ACache mACache = ACache.get(OtherActivity.this);
                                mACache.remove("Authorization");
                                mACache.remove("userBean");
                                // The teardown runs before changeView, so the login screen is the
                                // last thing started. Push is stopped with the application context
                                // because this activity is among those being finished.
                                AppManager.getAppManager().finishAllActivity();
                                JPushInterface.stopPush(getApplicationContext());
                                JMessageClient.logout();
                                changeView(LoginActivity.class, null);
                                break;
                        }
                    }
                });
                break;
        }
    }
}
