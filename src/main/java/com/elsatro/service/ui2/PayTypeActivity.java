/*
 * Lets the user pick between two kinds of question before publishing. Both rows open
 * PublishRequirementsActivity and differ only in the int extra "type" passed in a Bundle.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;

public class PayTypeActivity extends ElsaTroBaseActivity {
    private LinearLayout layout_fee, layout_pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_type);
        setTitle("提问题");
        layout_fee = (LinearLayout) findViewById(R.id.layout_fee);
        layout_pay = (LinearLayout) findViewById(R.id.layout_pay);
        layout_fee.setOnClickListener(this);
        layout_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The "type" extra is the only difference between the two branches: 0 for layout_fee
            // and 1 for layout_pay. Each click builds a fresh Bundle.
            case R.id.layout_fee:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                changeView(PublishRequirementsActivity.class, bundle);
                break;
            case R.id.layout_pay:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 1);
                changeView(PublishRequirementsActivity.class, bundle1);
                break;
        }
    }
}
