/*
 * Shows the success screen after a service standard is bought: onCreate sets the layout, binds
 * four text views in initView, then sets the title and a close icon on the right.
 */
package com.elsatro.service.ui.service;

import android.os.Bundle;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;

public class ServiceStanddarBuySuccActivity extends ElsaTroBaseActivity {
    private TextView tv_price,tv_buynum,tv_small_prices,tv_number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicestanddarbuysucc);
        initView();
        setTitle("服务标准购买成功");
        setRightIcon(R.mipmap.icon_close);
    }

    private void initView(){
        tv_price=(TextView)findViewById(R.id.tv_price);
        tv_buynum=(TextView)findViewById(R.id.tv_buynum);
        tv_small_prices=(TextView)findViewById(R.id.tv_small_prices);
        tv_number=(TextView)findViewById(R.id.tv_number);
    }

}
