/*
 * Shows the role screen, setting its layout, title and the header's right-hand text; it has no
 * other behavior.
 */
package com.elsatro.service.ui.personal;

import android.os.Bundle;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;

public class MyApplyRoleActivity extends ElsaTroBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apply_role);
        setTitle("我的角色");
        setRightText("平台角色说明");
    }
}
