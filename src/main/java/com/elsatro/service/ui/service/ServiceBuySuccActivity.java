/*
 * Shows the receipt for a paid order: order number, quantity, item photo and names, unit price,
 * pay-for amount, total and the buyer's note. Its data comes from the intent: a ServiceOrderBean
 * plus an isPointPay flag. When the order carries the ServiceBean attached by the buy screen, that
 * service's fields are shown and isPointPay picks points ("点") or yuan ("元"). Otherwise the
 * order's commodity is used and payFeeType picks the unit. Unit prices come from the service or
 * commodity, while totals come from the order itself. Closing the screen also closes the details,
 * payment and success screens through AppManager.
 */
package com.elsatro.service.ui.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.ui.PayActivity;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.StringUtil;

/**
 * 服务购买成功页面
 */
public class ServiceBuySuccActivity extends ElsaTroBaseActivity {

    private ImageView iv_service_photo;
    private TextView tv_standard_name, tv_service_name, tv_service_price, tv_sell_number, tv_number, tv_order_id, tv_paymentprice, tv_totalprice, tv_orderinfo, tv_content;
    private LinearLayout layout_payment;
    private RelativeLayout rl_content;

    /**
     * The order to display, read once in onCreate; showData reads every figure from it.
     */
    private ServiceOrderBean mOderBean;
    /**
     * Chooses points or yuan only when the order carries a ServiceBean; the commodity branch
     * ignores it and reads payFeeType instead.
     */
    private boolean isPointPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_buysucc);
        setTitle("服务购买成功");
        setRightIcon(R.mipmap.icon_close);

        mOderBean = (ServiceOrderBean) getIntent().getBundleExtra("bundle").getSerializable("ServiceOrderBean");
        // Bundle.getBoolean returns false when the key is missing, so a caller that omits
        // isPointPay gets prices in yuan.
        isPointPay = getIntent().getBundleExtra("bundle").getBoolean("isPointPay");
        initView();
        showData();
    }

    private void initView() {
        iv_service_photo = (ImageView) findViewById(R.id.iv_service_photo);
        tv_standard_name = (TextView) findViewById(R.id.tv_standard_name);
        tv_service_name = (TextView) findViewById(R.id.tv_service_name);
        tv_service_price = (TextView) findViewById(R.id.tv_service_price);
        tv_sell_number = (TextView) findViewById(R.id.tv_sell_number);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);

        layout_payment = (LinearLayout) findViewById(R.id.layout_payment);
        tv_paymentprice = (TextView) findViewById(R.id.tv_paymentprice);
        tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
        tv_orderinfo = (TextView) findViewById(R.id.tv_orderinfo);

        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        tv_content = (TextView) findViewById(R.id.tv_content);

    }


    /**
     * Fills the screen in one pass: order number and count first, then one of two item sources,
     * then the note.
     */
    private void showData() {
        tv_order_id.setText(mOderBean.orderNum);
        tv_number.setText(mOderBean.buyCount + "份");
        // A non-null mServiceBean means the order came from ServiceBuyActivity.onSuccess;
        // otherwise the item details are taken from the order's commodity.
        if (mOderBean.mServiceBean != null) {
            ImageUtil.displayImage(this, mOderBean.mServiceBean.cover, iv_service_photo);
            tv_sell_number.setText("出售:" + mOderBean.mServiceBean.salesCount);
            // An attached service may lack baseinfo; the standard name is then left unset.
            if (mOderBean.mServiceBean.baseinfo != null) {
                tv_standard_name.setText(mOderBean.mServiceBean.baseinfo.title);
            }
            tv_service_name.setText(mOderBean.mServiceBean.title);
            // The unit price here and in the order line follows isPointPay, using pointFee for
            // points and fee for yuan.
            if (isPointPay) {
                tv_service_price.setText(StringUtil.getNumber(mOderBean.mServiceBean.pointFee) + "点");
            } else {
                tv_service_price.setText(StringUtil.getNumber(mOderBean.mServiceBean.fee) + "元");
            }

            if (mOderBean.mServiceBean.boolPayFor) {
                layout_payment.setVisibility(View.VISIBLE);
                // In points mode the pay-for row shows the service's per-unit userPayForFee, while
                // in yuan mode it shows the order's payForFee total; whether the order line gets a
                // pay-for item depends on payForFee > 0 in both modes.
                if (isPointPay) {
                    tv_paymentprice.setText(StringUtil.getNumber(mOderBean.mServiceBean.userPayForFee) + "点");
                    if (mOderBean.payForFee > 0) {
                        tv_totalprice.setText(StringUtil.getNumber(mOderBean.pointFee) + "点");
                        tv_orderinfo.setText(StringUtil.getNumber(mOderBean.mServiceBean.pointFee) + "x" + mOderBean.buyCount + "(服务购买)+" + StringUtil.getNumber(mOderBean.mServiceBean.userPayForFee) + "x" + mOderBean.buyCount + "(先行赔付)");
                    } else {
                        tv_totalprice.setText(StringUtil.getNumber(mOderBean.pointFee) + "点");
                        tv_orderinfo.setText(StringUtil.getNumber(mOderBean.mServiceBean.pointFee) + "x" + mOderBean.buyCount + "(服务购买)");
                    }
                } else {
                    // Example in yuan: service fee 50, userPayForFee 10, buyCount 2, payForFee 20
                    // shows "…x2(服务购买)+…x2(先行赔付)" and takes the total from the order's fee, not
                    // from the product.
                    tv_paymentprice.setText(StringUtil.getNumber(mOderBean.payForFee) + "元");
                    if (mOderBean.payForFee > 0) {
                        tv_totalprice.setText(StringUtil.getNumber(mOderBean.fee) + "元");
                        tv_orderinfo.setText(StringUtil.getNumber(mOderBean.mServiceBean.fee) + "x" + mOderBean.buyCount + "(服务购买)+" + StringUtil.getNumber(mOderBean.mServiceBean.userPayForFee) + "x" + mOderBean.buyCount + "(先行赔付)");
                    } else {
                        tv_totalprice.setText(StringUtil.getNumber(mOderBean.fee) + "元");
                        tv_orderinfo.setText(StringUtil.getNumber(mOderBean.mServiceBean.fee) + "x" + mOderBean.buyCount + "(服务购买)");
                    }
                }

            } else {
                layout_payment.setVisibility(View.GONE);
                if (isPointPay) {
                    tv_totalprice.setText(StringUtil.getNumber(mOderBean.pointFee) + "点");
                    tv_orderinfo.setText(StringUtil.getNumber(mOderBean.mServiceBean.pointFee) + "x" + mOderBean.buyCount + "(服务购买)");
                } else {
                    tv_totalprice.setText(StringUtil.getNumber(mOderBean.fee) + "元");
                    tv_orderinfo.setText(StringUtil.getNumber(mOderBean.mServiceBean.fee) + "x" + mOderBean.buyCount + "(服务购买)");
                }

            }
        } else {
            ImageUtil.displayImage(this, mOderBean.commodity.cover, iv_service_photo);
            tv_sell_number.setText("出售:" + mOderBean.commodity.salesCount);
            tv_standard_name.setText(mOderBean.commodity.baseinfo.title);
            tv_service_name.setText(mOderBean.commodity.title);

            if (isPointPay) {
                tv_service_price.setText(StringUtil.getNumber(mOderBean.commodity.pointFee) + "点");
            } else {
                tv_service_price.setText(StringUtil.getNumber(mOderBean.commodity.fee) + "元");
            }

            if (mOderBean.boolPayFor) {
                layout_payment.setVisibility(View.VISIBLE);
                // payFeeType 1 shows points, any other value shows yuan; the pay-for row uses the
                // order's payForFee in both cases, with only the unit changing.
                if (mOderBean.payFeeType == 1) {
                    tv_paymentprice.setText(StringUtil.getNumber(mOderBean.payForFee) + "点");
                    if (mOderBean.payForFee > 0) {
                        tv_totalprice.setText(StringUtil.getNumber(mOderBean.pointFee) + "点");
                        tv_orderinfo.setText(StringUtil.getNumber(mOderBean.commodity.pointFee) + "x" + mOderBean.buyCount + "(服务购买)+" + StringUtil.getNumber(mOderBean.commodity.userPayForFee) + "x" + mOderBean.buyCount + "(先行赔付)");
                    } else {
                        tv_totalprice.setText(StringUtil.getNumber(mOderBean.pointFee) + "点");
                        tv_orderinfo.setText(StringUtil.getNumber(mOderBean.commodity.pointFee) + "x" + mOderBean.buyCount + "(服务购买)");
                    }
                } else {
                    tv_paymentprice.setText(StringUtil.getNumber(mOderBean.payForFee) + "元");
                    if (mOderBean.payForFee > 0) {
                        tv_totalprice.setText(StringUtil.getNumber(mOderBean.fee) + "元");
                        tv_orderinfo.setText(StringUtil.getNumber(mOderBean.commodity.fee) + "x" + mOderBean.buyCount + "(服务购买)+" + StringUtil.getNumber(mOderBean.commodity.userPayForFee) + "x" + mOderBean.buyCount + "(先行赔付)");
                    } else {
                        tv_totalprice.setText(StringUtil.getNumber(mOderBean.fee) + "元");
                        tv_orderinfo.setText(StringUtil.getNumber(mOderBean.commodity.fee) + "x" + mOderBean.buyCount + "(服务购买)");
                    }
                }

            } else {
                layout_payment.setVisibility(View.GONE);
                if (mOderBean.payFeeType == 1) {
                    tv_totalprice.setText(StringUtil.getNumber(mOderBean.pointFee) + "点");
                    tv_orderinfo.setText(StringUtil.getNumber(mOderBean.commodity.pointFee) + "x" + mOderBean.buyCount + "(服务购买)");
                } else {
                    tv_totalprice.setText(StringUtil.getNumber(mOderBean.fee) + "元");
                    tv_orderinfo.setText(StringUtil.getNumber(mOderBean.commodity.fee) + "x" + mOderBean.buyCount + "(服务购买)");
                }

            }
        }


        //显示备注信息
        if (TextUtils.isEmpty(mOderBean.description)) {
            rl_content.setVisibility(View.GONE);
        } else {
            rl_content.setVisibility(View.VISIBLE);
            tv_content.setText(mOderBean.description);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_leftmenu: //关闭
            case R.id.btn_rightmenu: //关闭
                AppManager.getAppManager().finishActivity(ServiceDetailsActivity.class);
                AppManager.getAppManager().finishActivity(ServiceBuySuccActivity.class);
                AppManager.getAppManager().finishActivity(PayActivity.class);
                finish();
                break;
        }
    }
}
