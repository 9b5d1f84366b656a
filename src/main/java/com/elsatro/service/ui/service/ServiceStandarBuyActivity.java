/*
 * Shows a service standard's title and fee from the StandardBean passed in, and lets the user buy
 * it. The buy button sends an order request for one unit at that fee, and the reply, with the
 * standard attached, opens PayActivity. Without a bundle, showData is skipped and the buy button
 * sends nothing.
 */
package com.elsatro.service.ui.service;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.PayActivity;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

public class ServiceStandarBuyActivity extends ElsaTroBaseActivity {
    private TextView tv_name;
    private TextView tv_price;
    private TextView tv_small_pay;
    private Button btn_buy;
    private StandardBean mStandardBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicestandarbuy);
        setTitle("服务标准购买");
        initView();
        setRightIcon(R.mipmap.icon_close);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            mStandardBean = (StandardBean) bundle.getSerializable(StandardBean.KEY);
            showData();
        }
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_small_pay = (TextView) findViewById(R.id.tv_small_pay);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The order is created first; onSuccess hands it to PayActivity with flag "standard".
            case R.id.btn_buy:
                createBuyOrder();
                break;
            default:
                break;
        }
    }

    // 创建购买订单
    private void createBuyOrder() {
        // No standard means the screen was opened without data, so no request is sent.
        if (mStandardBean == null) {
            return;
        }
        SimpleHUD.showLoadingMessage(this, true);
        // The order is for one unit at the standard's fee, with payForFee "0" and boolPayFor
        // "false"; refId carries the standard's id.
        RequestParams params = new RequestParams();
        params.put("refId", mStandardBean.id);
        params.put("refType", 1);
        params.put("buyCount", "1");
        params.put("fee", mStandardBean.fee);
        params.put("payForFee", "0");
        params.put("boolPayFor", "false");
        HttpClients.getInstance(this).createBuyOrder(params, new JSONHttpResponseHandler<ServiceOrderBean>(this, ServiceOrderBean.class));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // PayActivity reads the order under "ServiceOrderBean" and the standard's title from it.
        ServiceOrderBean orderBean = (ServiceOrderBean) bean;
        // The standard is attached to the order bean so PayActivity gets both in one extra.
        orderBean.mStandardBean = mStandardBean;
        Bundle bundle = new Bundle();
        bundle.putSerializable("ServiceOrderBean", orderBean);
        bundle.putString("flag", "standard");
        changeView(PayActivity.class, bundle, true);
    }

    private void showData() {
        // The same fee fills both the price line and the amount-to-pay line, with 元 appended.
        tv_name.setText(mStandardBean.title);
        tv_price.setText(mStandardBean.fee + "元");
        tv_small_pay.setText(mStandardBean.fee + "元");
    }
}
