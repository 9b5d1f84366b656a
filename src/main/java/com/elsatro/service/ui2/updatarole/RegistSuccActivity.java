/*
 * Shows the application-succeeded screen with a tinted status bar and title bar, where the tv_go
 * button only closes it. RolePayActivity opens this screen after a successful payment when the
 * order is passive.
 */
package com.elsatro.service.ui2.updatarole;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;

/**
  * 函数作用: 申请 成功
  */
public class RegistSuccActivity extends ElsaTroBaseActivity {

    private TextView tv_go;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_succ);
        setTitle("注册");
        isHiddenLeftView(true);
        setStatusBarTint(this, Color.parseColor("#80090d"));
        setTitleColors(Color.parseColor("#80090d"));
        tv_go = (TextView) findViewById(R.id.tv_go);
        tv_go.setOnClickListener(this);
        tv_title.setTextColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_go:
                finish();
                break;
        }
    }
}
