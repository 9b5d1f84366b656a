/*
 * Screen shown to users who are not sellers, which the seller-only tiles elsewhere redirect to. It
 * offers a back button, an image that opens the role explanation screen, and a link that opens the
 * user agreement in WebActivity.
 */
package com.elsatro.service.ui2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.ui.found.WebActivity;
import com.elsatro.service.ui2.updatarole.MyRoleExplainActivity;
import com.elsatro.service.widget.CenterDrawableTextView;

public class SjroleActivity extends ElsaTroBaseActivity {

    private CenterDrawableTextView btn_leftmenu;
    private TextView tv_read;
    private ImageView iv_sj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sjrole);
        btn_leftmenu = (CenterDrawableTextView) findViewById(R.id.btn_leftmenu);
        iv_sj = (ImageView) findViewById(R.id.iv_sj);
        tv_read = (TextView) findViewById(R.id.tv_read);

        btn_leftmenu.setOnClickListener(this);
        tv_read.setOnClickListener(this);
        iv_sj.setOnClickListener(this);

        // Colors the status bar with this screen's own tint through the base class helper.
        setStatusBarTint(this, Color.parseColor("#9e2024"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                finish();
                break;
            case R.id.iv_sj:
                changeView(MyRoleExplainActivity.class, null);
                break;
            case R.id.tv_read:
                Bundle bundle = new Bundle();
                // The agreement address is the base URL from HttpClients with
                // "mobileView/agreement" appended. It is passed under "URL" together with the page
                // title under "title".
                bundle.putString("URL", com.elsatro.service.entengine.HttpClients.getBaseUrl(this) + "mobileView/agreement");
                bundle.putString("title", "用户协议");
                changeView(
                        WebActivity.class,
                        bundle);
                break;
        }
    }
}
