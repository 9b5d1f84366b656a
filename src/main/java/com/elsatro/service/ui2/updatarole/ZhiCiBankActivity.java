/*
 * Shows a static layout of supported banks, tints the status bar and closes the screen when the
 * back button is tapped.
 */
package com.elsatro.service.ui2.updatarole;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;

/**
 * Project Name: ElsaTroService
 * File Name: com.elsatro.service.ui2.updatarole.ZhiCiBankActivity.java
 * ClassDescription:  支持哪些银行 acitivity
 */
public class ZhiCiBankActivity extends ElsaTroBaseActivity {

    private TextView btn_leftmenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhici_bank);

        setStatusBarTint(this, Color.parseColor("#80090d"));
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);
        btn_leftmenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click first goes to the base handler; only the back button gets extra handling
        // here.
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                finish();
                break;
        }
    }
}
