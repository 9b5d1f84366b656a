/*
 * Shows the purchase form for one service, lets the user pick a quantity and leave a note, and
 * submits an order to the server. onCreate reads the service from the intent, binds the views,
 * then fills the summary as if one unit were bought. The + and − buttons rewrite the quantity text
 * and recompute the line items and total. The buy button sends the order, and onSuccess receives
 * the created order, attaches this service to it and opens the payment screen.
 */
package com.elsatro.service.ui.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.PayActivity;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

/**
 * 服务购买页面
 */
public class ServiceBuyActivity extends ElsaTroBaseActivity {

    private EditText et_msg;
    private ImageButton btn_sub, btn_add;
    /**
     * tv_number is the only place the chosen quantity is kept; createBuyOrder and the +/− handlers
     * parse it back from its text each time.
     */
    private TextView tv_number, tv_standard_name, tv_sell_number, tv_service_price, tv_service_name, tv_paymentprice, tv_totalprice, tv_orderinfo;
    private ImageView iv_service_photo;
    private Button btn_buy;
    private LinearLayout layout_payment;

    /**
     * The service being bought, set once in onCreate and read by every other method; price,
     * pay-for fee and the boolPayFor flag all come from it.
     */
    private ServiceBean mServiceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_buy);
        setTitle("服务购买");
        setRightIcon(R.mipmap.icon_close);

        // The intent must carry a "bundle" extra holding a serialized ServiceBean under
        // "ServiceBean"; without it this line throws before any view is bound.
        mServiceBean = (ServiceBean) getIntent().getBundleExtra("bundle").getSerializable("ServiceBean");

        // initView must run before showData, because showData writes into the views that initView
        // looks up.
        initView();
        showData();
    }

    private void initView() {
        et_msg = (EditText) findViewById(R.id.et_msg);
        btn_sub = (ImageButton) findViewById(R.id.btn_sub);
        btn_add = (ImageButton) findViewById(R.id.btn_add);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_standard_name = (TextView) findViewById(R.id.tv_standard_name);
        tv_sell_number = (TextView) findViewById(R.id.tv_sell_number);
        tv_service_price = (TextView) findViewById(R.id.tv_service_price);
        iv_service_photo = (ImageView) findViewById(R.id.iv_service_photo);
        tv_service_name = (TextView) findViewById(R.id.tv_service_name);
        btn_buy = (Button) findViewById(R.id.btn_buy);

        layout_payment = (LinearLayout) findViewById(R.id.layout_payment);
        tv_paymentprice = (TextView) findViewById(R.id.tv_paymentprice);
        tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
        tv_orderinfo = (TextView) findViewById(R.id.tv_orderinfo);


        // All three buttons route to this activity's onClick, which tells them apart by view id.
        btn_buy.setOnClickListener(this);
        btn_sub.setOnClickListener(this);
        btn_add.setOnClickListener(this);
    }

    /**
     * Fills the summary for a quantity of one, so totals here add unit prices without multiplying;
     * the +/− handlers take over once the quantity changes.
     */
    private void showData() {
        if (!TextUtils.isEmpty(mServiceBean.cover)) {
            ImageUtil.displayImage(this, mServiceBean.cover, iv_service_photo);
        }

        tv_service_name.setText(mServiceBean.title);
        tv_service_price.setText(StringUtil.getNumber(mServiceBean.fee) + "元");
        tv_sell_number.setText("出售:" + mServiceBean.salesCount);
        if (mServiceBean.baseinfo != null) {
            tv_standard_name.setText(mServiceBean.baseinfo.title);
        }
        // When boolPayFor is set, the pay-for fee is shown in its own row and added to the total;
        // e.g. fee 50 and userPayForFee 10 give a total of getNumber(60).
        if (mServiceBean.boolPayFor) {
            layout_payment.setVisibility(View.VISIBLE);
            tv_paymentprice.setText(StringUtil.getNumber(mServiceBean.userPayForFee) + "元");
            tv_totalprice.setText(StringUtil.getNumber(mServiceBean.fee + mServiceBean.userPayForFee) + "元");
            // A pay-for fee of zero or less is left out of the order line even though the pay-for
            // row stays visible.
            if (mServiceBean.userPayForFee > 0) {
                tv_orderinfo.setText(StringUtil.getNumber(mServiceBean.fee) + "x1(购买服务)+" + StringUtil.getNumber(mServiceBean.userPayForFee) + "*1(先行赔付)");
            } else {
                tv_orderinfo.setText(StringUtil.getNumber(mServiceBean.fee) + "x1(购买服务)");
            }
        } else {
            layout_payment.setVisibility(View.GONE);
            tv_totalprice.setText(StringUtil.getNumber(mServiceBean.fee) + "元");
            tv_orderinfo.setText(StringUtil.getNumber(mServiceBean.fee) + "x1(购买服务)");
        }

    }

    /**
     * 订单创建接口
     */
    private void createBuyOrder() {
        // Shows a loading overlay, then builds the order request from the service id, the quantity
        // text and the trimmed note.
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        params.put("refId", mServiceBean.id);
        params.put("refType", 0);
        params.put("buyCount", tv_number.getText().toString());
        params.put("description", et_msg.getText().toString().trim());

        // The fee sent is the per-unit total times the quantity: fee 50, userPayForFee 10,
        // quantity 3 gives 50*3 + 10*3 = 180 with boolPayFor, or 150 without it.
        if (mServiceBean.boolPayFor) {
            params.put("fee", (mServiceBean.fee * Integer.parseInt(tv_number.getText().toString().trim())) + (mServiceBean.userPayForFee * Integer.parseInt(tv_number.getText().toString().trim())));
        } else {
            params.put("fee", (mServiceBean.fee * Integer.parseInt(tv_number.getText().toString().trim())) + "");
        }
        // payForFee and boolPayFor are sent whatever the flag, so the server gets the pay-for
        // amount even when it is not added to fee.
        params.put("payForFee", (mServiceBean.userPayForFee * Integer.parseInt(tv_number.getText().toString().trim())) + "");
        params.put("boolPayFor", mServiceBean.boolPayFor + "");

        // The handler parses the response into a ServiceOrderBean and reports back through this
        // activity's onSuccess.
        HttpClients.getInstance(this).createBuyOrder(params, new JSONHttpResponseHandler<>(this, ServiceOrderBean.class));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int number = 1;
        switch (v.getId()) {
            // Decreases the quantity but never below 1; at 1 the text is rewritten as 1 and the
            // summary is redrawn unchanged.
            case R.id.btn_sub: //减
                number = Integer.parseInt(tv_number.getText().toString().trim());
                if (number <= 1) {
                    number = 1;
                } else {
                    number--;
                }
                tv_number.setText(number + "");
                // Recomputes the order line and total for the new quantity; e.g. fee 50,
                // userPayForFee 10, quantity 2 gives a total of getNumber(120) and two ×2 items.
                if (mServiceBean.boolPayFor) {

                    if (mServiceBean.userPayForFee > 0) {
                        tv_orderinfo.setText(StringUtil.getNumber(mServiceBean.fee) + "x" + number + "(购买服务)+" + StringUtil.getNumber(mServiceBean.userPayForFee) + "x" + number + "(先行赔付)");
                        tv_totalprice.setText(StringUtil.getNumber((mServiceBean.fee * number) + (mServiceBean.userPayForFee * number)) + "元");
                    } else {
                        tv_orderinfo.setText(StringUtil.getNumber(mServiceBean.fee) + "x" + number + "(购买服务)");
                        tv_totalprice.setText(StringUtil.getNumber(mServiceBean.fee * number) + "元");
                    }
                } else {
                    tv_orderinfo.setText(StringUtil.getNumber(mServiceBean.fee) + "x" + number + "(购买服务)");
                    tv_totalprice.setText(StringUtil.getNumber(mServiceBean.fee * number) + "元");
                }
                break;
            case R.id.btn_add: //加
                number = Integer.parseInt(tv_number.getText().toString().trim());
                // Increases the quantity up to a ceiling of 99; pressing + at 99 keeps 99 and only
                // redraws the summary.
                if (number >= 99) {
                    number = 99;
                } else {
                    number++;
                }
                tv_number.setText(number + "");

                if (mServiceBean.boolPayFor) {
                    if (mServiceBean.userPayForFee > 0) {
                        tv_orderinfo.setText(StringUtil.getNumber(mServiceBean.fee) + "x" + number + "(购买服务)+" + StringUtil.getNumber(mServiceBean.userPayForFee) + "x" + number + "(先行赔付)");
                        tv_totalprice.setText(StringUtil.getNumber((mServiceBean.fee * number) + (mServiceBean.userPayForFee * number)) + "元");
                    } else {
                        tv_orderinfo.setText(StringUtil.getNumber(mServiceBean.fee) + "x" + number + "(购买服务)");
                        tv_totalprice.setText(StringUtil.getNumber(mServiceBean.fee * number) + "元");
                    }
                } else {
                    tv_orderinfo.setText(StringUtil.getNumber(mServiceBean.fee) + "x" + number + "(购买服务)");
                    tv_totalprice.setText(StringUtil.getNumber(mServiceBean.fee * number) + "元");
                }
                break;

            case R.id.btn_buy:
                createBuyOrder();
                break;

            // The right-hand close icon set in onCreate also closes the service details screen, so
            // the user returns past both screens.
            case R.id.btn_rightmenu: //关闭
                AppManager.getAppManager().finishActivity(ServiceDetailsActivity.class);
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        AppManager.getAppManager().finishActivity(ServiceDetailsActivity.class);
        ServiceOrderBean orderBean = (ServiceOrderBean) bean;
        // The service is attached to the order so the payment and success screens can show its
        // photo, title and prices, which the success screen checks for before falling back to the
        // order's commodity.
        orderBean.mServiceBean = mServiceBean;
        Bundle bundle = new Bundle();
        bundle.putSerializable("ServiceOrderBean", orderBean);
        bundle.putString("flag", "service");
        changeView(PayActivity.class, bundle, true);

    }
}
