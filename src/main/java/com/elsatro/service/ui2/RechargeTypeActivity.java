/*
 * Lets the user pick one of two recharge routes: a tap on tv_point_buy opens PointBuyActivity and
 * a tap on tv_rmb_buy opens RechargeActivity, both with no extras. onCreate registers the activity
 * itself as the click listener for both views, and onClick dispatches on the view id.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.ui.personal.banks.RechargeActivity;

/**
 *充值类型
 *
 */
public class RechargeTypeActivity extends ElsaTroBaseActivity {


    private TextView tv_point_buy;
    private TextView tv_rmb_buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_type);
        setTitle("充值");

        tv_point_buy= (TextView) findViewById(R.id.tv_point_buy);
        tv_rmb_buy= (TextView) findViewById(R.id.tv_rmb_buy);
        // Both views route through onClick below; any other id falls to the default and does
        // nothing.
        tv_point_buy.setOnClickListener(this);
        tv_rmb_buy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_point_buy:
                changeView(PointBuyActivity.class,null);
                break;
            case R.id.tv_rmb_buy:
                changeView(RechargeActivity.class,null);
                break;
            default:
                break;
        }
    }
}
