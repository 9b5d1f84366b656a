/*
 * Pays for a role application with one of four methods chosen from a tagged radio group,
 * optionally offsetting the price with cash-coupon balance. onCreate loads the order and starts
 * two chained requests: MONEY_DETAIL fetches the price and point cost, and its success issues
 * GET_FUND_DETAIL for the coupon balance kept in mMoneyBean. The radio and checkbox listeners only
 * recompute the displayed price. onClick picks coupon-only payment, balance, points, or an Alipay
 * or WeChat payment through BCPay that first needs a bill from the server. All replies share
 * onSuccess and onFail, dispatched by request code, and each successful payment ends in changView.
 */
package com.elsatro.service.ui2.updatarole;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.BillBean;
import com.elsatro.service.bean.MoneyBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui2.SjroleActivity;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.utils.ToastUtils;
import com.elsatro.service.widget.NestRadioGroup;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 函数作用: 支付
 */
public class RolePayActivity extends ElsaTroBaseActivity {

    private TextView tv_go;//提交
    private TextView tv_money;//钱，金额
    private TextView tv_cashcoupon_money;
    private TextView btn_leftmenu;//返回
    private NestRadioGroup nrg_group;
    private CheckBox cb_use_cashcoupon;
    private LinearLayout layout_content;
    /**
     * Request codes given to JSONHttpResponseHandler; onSuccess and onFail branch on them.
     */
    private final int BILL_DETAIL = 1;
    private final int CANCEL = 2;
    private final int POINT_PAY = 3;
    private final int BALANCE_PAY = 4;
    private final int MONEY_DETAIL = 5;
    private final int COUPON_PAY = 6;//代金劵支付
    private final int GET_FUND_DETAIL = 7;//获取资金明细
    private final int COUPONCOD = 201;//代金劵支付跳转码
    private final int GET_COUPON_COUNT_REQUEST_CODE = 274;
    private OrderBean requestParaBean;
    /**
     * Bill from payDetail. pay() reuses it while it is non-null, and toggling the coupon box
     * clears it so the next Alipay or WeChat attempt asks for a bill with the new split.
     */
    private BillBean mbillbean;
    /**
     * Fund balances from the GET_FUND_DETAIL reply; null until then, while both listeners and the
     * payment code read cashCouponFundBalance from it.
     */
    private MoneyBean mMoneyBean;
    /**
     * Price in yuan as a decimal string from MONEY_DETAIL; it is parsed with Double.parseDouble
     * wherever it is compared or subtracted.
     */
    private String amount = "0.00";
    /**
     * Point cost from the same reply; it is shown with "点" and sent as the amount of a points
     * payment.
     */
    private String point;
    /**
     * Starts as 0 and is then overwritten from the checked button's tag, so the layout's tags must
     * hold these numbers.
     */
    private int type = 0;//支付方式，0支付宝；1微信；2余额；3帮点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_pay);
        // Registers the WeChat app id with BCPay so that reqWXPaymentAsync can be used later.
        BCPay.initWechatPay(this, "YOUR_WECHAT_APP_ID");
        Bundle mbundle = getIntent().getBundleExtra("bundle");
        if (mbundle != null) {
            requestParaBean = (OrderBean) mbundle.getSerializable("orderBean");
        }
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_cashcoupon_money = (TextView) findViewById(R.id.tv_cashcoupon_money);
        cb_use_cashcoupon = (CheckBox) findViewById(R.id.cb_use_cashcoupon);
        tv_go = (TextView) findViewById(R.id.tv_go);
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);
        nrg_group = (NestRadioGroup) findViewById(R.id.nrg_group);
        nrg_group.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                // Each radio button's tag holds its payment type as text; a non-numeric tag would
                // throw NumberFormatException here.
                RadioButton radioButton = (RadioButton) nrg_group.findViewById(checkedId);
                type = Integer.parseInt(radioButton.getTag().toString());
                // Points show the point cost and clear the coupon box. If the box was checked, its
                // listener runs with type already 3 and shows the no-coupon toast.
                if (type == 3) {
                   tv_money.setText(point+"点");
                    cb_use_cashcoupon.setChecked(false);
                } else {
                    if (cb_use_cashcoupon.isChecked()) {
                        // Partial cover shows amount minus balance: amount 100 and balance 30 show
                        // 70.00元. Full cover shows 0.00元 and the leftover balance: amount 50 and
                        // balance 80 leave ¥30.0.
                        if (Double.parseDouble(amount) > mMoneyBean.cashCouponFundBalance) {
                            tv_money.setText(StringUtil.getNumber(Double.parseDouble(amount) - mMoneyBean.cashCouponFundBalance) + "元");
                        } else {
                            tv_money.setText("0.00元");
                            tv_cashcoupon_money.setText("余额:    ¥" + (mMoneyBean.cashCouponFundBalance - Double.parseDouble(amount)));
                        }
                    } else {
                        tv_money.setText(StringUtil.getNumber(Double.parseDouble(amount)) + "元");
                        tv_cashcoupon_money.setText("余额:    ¥" + mMoneyBean.cashCouponFundBalance);
                    }
                }
            }
        });

        cb_use_cashcoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean combined) {
                // Any toggle drops the cached bill, because the coupon split sent to payDetail may
                // have changed.
                mbillbean = null;
                // With points selected, the box is forced back off. The nested setChecked(false)
                // re-enters this listener with combined false, which takes this branch again.
                if (type == 3) {
                    cb_use_cashcoupon.setChecked(false);
                    PromptManager.showToast(RolePayActivity.this, "帮点支付不能使用代金券");
                } else {
                    if (combined) {//选中
                        // Same split as the radio listener: amount 100 and balance 30 show 70.00元,
                        // with the coupon balance shown as fully used.
                        if (Double.parseDouble(amount) > mMoneyBean.cashCouponFundBalance) {//大于余额
                            tv_money.setText(StringUtil.getNumber(Double.parseDouble(amount) - mMoneyBean.cashCouponFundBalance) + "元");
                            tv_cashcoupon_money.setText("余额:    ¥0.00");
                        } else {
                            tv_money.setText("0.00元");
                            tv_cashcoupon_money.setText("余额:    ¥" + (mMoneyBean.cashCouponFundBalance - Double.parseDouble(amount)));
                        }
                    } else {
                        tv_money.setText(StringUtil.getNumber(Double.parseDouble(amount)) + "元");
                        tv_cashcoupon_money.setText("余额:    ¥" + mMoneyBean.cashCouponFundBalance);
                    }
                }
            }
        });

        btn_leftmenu.setOnClickListener(this);
        tv_go.setOnClickListener(this);
        setLoadViewHelper(layout_content);
        // Starts the MONEY_DETAIL then GET_FUND_DETAIL chain. Until both replies arrive, amount is
        // "0.00" and mMoneyBean is null.
        getPayMoneyDetail();

        setStatusBarTint(this, Color.parseColor("#80090d"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                finish();
                break;

            case R.id.tv_go:
                if (cb_use_cashcoupon.isChecked()) {
                    // Coupon-only payment applies when the balance covers the whole amount. At
                    // amount 50 and balance 50, cashCouponPay() runs.
                    if (Double.parseDouble(amount) <= mMoneyBean.cashCouponFundBalance) {
                        cashCouponPay();
                    } else {
                        // Partial coupon: pay() runs, and balance() or getBillDetail() sends the
                        // whole coupon balance as couponAmount and the rest as amount.
                        pay();
                    }
                } else {
                    pay();
                }

                break;
        }
    }

    /**
     * 代金券支付
     */
    private void cashCouponPay() {
        // Sends the full amount to the coupon endpoint. Its reply is tagged POINT_PAY, so it goes
        // through the same success and failure handling as a points payment.
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        params.add("id", requestParaBean.id);
        params.put("type", 0);
        params.add("amount", "" + amount);
        HttpClients.getInstance(this).cashCouponsPay(params, new JSONHttpResponseHandler<>(this, null, POINT_PAY));
    }

    /**
     * 余额支付
     */
    private void balance() {
        SimpleHUD.showLoadingMessage(this, "请稍等...", true);
        RequestParams params = new RequestParams();
        params.add("id", requestParaBean.id);
        params.add("type", "0");
        // This branch runs only when the balance is below amount, because onClick sends full cover
        // to cashCouponPay. Amount 100 and balance 30 send couponAmount 30.0 and amount 70.0.
        if (cb_use_cashcoupon.isChecked()) {
            params.add("couponAmount", "" + mMoneyBean.cashCouponFundBalance);
            params.add("amount", "" + (Double.parseDouble(amount) - mMoneyBean.cashCouponFundBalance));
        } else {
            // Parsing and then concatenating changes the text: "100" is sent as "100.0".
            params.add("amount", "" + Double.parseDouble(amount));
            params.add("couponAmount", "0");
        }
        HttpClients.getInstance(this).balance(params, new JSONHttpResponseHandler<>(this, null, BALANCE_PAY));
    }

    /**
     * 帮点支付
     */
    private void payPoint() {
        SimpleHUD.showLoadingMessage(this, "请稍等...", true);
        RequestParams params = new RequestParams();
        params.add("id", requestParaBean.id);
        params.add("type", "0");
        // The point cost string goes out exactly as received from MONEY_DETAIL.
        params.add("amount", "" + point);
        HttpClients.getInstance(this).payPoint(params, new JSONHttpResponseHandler<>(this, null, POINT_PAY));
    }

    /**
     * Balance and points are settled by the server directly. Alipay and WeChat need a bill first.
     * Without one, getBillDetail runs and its success calls pay() again. The fetched bill is kept
     * for later attempts until the coupon is toggled, which requests a new one.
     */
    private void pay() {
        if (type == 2) {
            balance();
        } else if (type == 3) {
            payPoint();
        } else {
            if (mbillbean != null) {
                Map<String, String> optional = new HashMap<String, String>();
                optional.put("bill_type", mbillbean.bill_type);
                optional.put("bill_id", mbillbean.bill_id);
                optional.put("order_id", requestParaBean.id);
                if (type == 0) {
                    aliapy(optional);
                } else if (type == 1) {
                    // WeChat is requested only if the app is installed and supports payment.
                    // Otherwise only a toast appears and the cached bill is kept.
                    if (BCPay.isWXAppInstalledAndSupported()
                            && BCPay.isWXPaySupported()) {
                        weixin(optional);
                    } else {
                        PromptManager.showToast(this, "您尚未安装微信或者安装的微信版本不支持");
                    }
                }
            } else {
                getBillDetail();
            }
        }
    }

    private void weixin(Map<String, String> optional) {
        // Yuan become fen by ×100, rounded to whole fen. Example: 12.5 becomes 1250.
        BCPay.getInstance(this).reqWXPaymentAsync(
                mbillbean.order_summary, // 订单标题
                Math.round(mbillbean.bill_fee * 100), // 订单价格，单位为分
                mbillbean.bill_id, // 内部订单号
                optional, // 附加信息
                bcCallback // 支付完成后回调实例
        );
    }

    /**
     * Shared by the Alipay and WeChat requests. The result is handled through runOnUiThread
     * because that handling shows toasts and finishes activities.
     */
    BCCallback bcCallback = new BCCallback() {
        @Override
        public void done(BCResult bcResult) {
            final BCPayResult bcPayResult = (BCPayResult) bcResult;
            RolePayActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String result = bcPayResult.getResult();

                    // Only SUCCESS leaves through changView. FAIL shows BCPay's error message, and
                    // CANCEL or any other result leaves the page as it is for another try.
                    switch (result) {
                        case "SUCCESS": // 支付成功

                            PromptManager.showToast(RolePayActivity.this, "用户支付成功");
                            changView();
                            break;

                        case "FAIL": // 支付失败
                            PromptManager.showToast(RolePayActivity.this, bcPayResult.getErrMsg());
                            LogUtils.info("fanbo","错误"+bcPayResult.getErrMsg()+"    "+bcPayResult.getDetailInfo());
                            break;
                        case "CANCEL": // 用户取消支付

                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };
    //    生成账单号
    private void getBillDetail() {
        // Uses the same split as balance(): when the box is checked, the whole coupon balance plus
        // the remainder; otherwise the full amount with couponAmount 0.
        SimpleHUD.showLoadingMessage(this, "请稍等...", true);
        RequestParams params = new RequestParams();
        params.add("id", requestParaBean.id);
        if (cb_use_cashcoupon.isChecked()) {
            params.add("couponAmount", "" + mMoneyBean.cashCouponFundBalance);
            params.add("amount", "" + (Double.parseDouble(amount) - mMoneyBean.cashCouponFundBalance));
        } else {
            params.add("amount", "" + Double.parseDouble(amount));
            params.add("couponAmount", "0");
        }
        HttpClients.getInstance(this).payDetail(params, new JSONHttpResponseHandler<>(this, null, BILL_DETAIL));
    }

    //    支付宝支付
    private void aliapy(Map<String, String> optional) {
        // Same fee conversion as weixin: a bill_fee of 0.01 becomes 1 fen.
        BCPay.getInstance(this).reqAliPaymentAsync(
                mbillbean.order_summary, // 订单标题
                Math.round(mbillbean.bill_fee * 100), // 订单价格，单位为分
                mbillbean.bill_id, // 内部订单号
                optional, // 附加信息
                bcCallback // 支付完成后回调实例
        );
    }

    private void getPayMoneyDetail() {
        RequestParams params = new RequestParams();
        // The price and point cost are requested for the role being applied for.
        params.add("role", requestParaBean.applyRole);
        HttpClients.getInstance(this).getPayMoneyDetail(params, new JSONHttpResponseHandler<>(this, null, MONEY_DETAIL));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        // The HUD is dismissed first for every request code, including the price and fund requests
        // that never showed one.
        SimpleHUD.dismiss();
        if (what == BILL_DETAIL) {
            BaseBean baseBean = JSON.parseObject(responeString, BaseBean.class);
            // data holds the bill as a JSON string, which is parsed a second time into BillBean.
            mbillbean = JSON.parseObject(baseBean.data, BillBean.class);
            pay();
        } else if (what == CANCEL) {
            PromptManager.showToast(this, "取消申请成功");
        } else if (what == POINT_PAY || what == BALANCE_PAY || what == COUPON_PAY) {
            PromptManager.showToast(this, "支付成功");
            changView();
        } else if (what == MONEY_DETAIL) {
            try {
                // If a JSONException occurs, amount and point keep their old values ("0.00" and
                // null), but the fund request below still runs.
                BaseBean baseBean = JSON.parseObject(responeString, BaseBean.class);
                JSONObject jsonObject = new JSONObject(baseBean.data);
                amount = jsonObject.getString("amount");
                point = jsonObject.getString("point");
                tv_money.setText(amount + "元");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Passing MoneyBean.class makes the handler deliver the reply already parsed as bean,
            // which the GET_FUND_DETAIL branch casts.
            HttpClients.getInstance(this).getFundDetail(new RequestParams(), new JSONHttpResponseHandler<>(this, MoneyBean.class, GET_FUND_DETAIL));

        } else if (what == GET_FUND_DETAIL) {
            restore();
            mMoneyBean = (MoneyBean) bean;
            tv_cashcoupon_money.setText("余额:    ¥" + mMoneyBean.cashCouponFundBalance);
        }
    }

    //    支付成功，重定向页面
    private void changView() {

        // Closes each earlier screen of the role flow that AppManager tracks, then this one,
        // before opening the next page.
        AppManager.getAppManager().finishActivity(ChooseRoleActivity.class);
        AppManager.getAppManager().finishActivity(RecommendActivity.class);
        AppManager.getAppManager().finishActivity(HandIdActivity.class);
        AppManager.getAppManager().finishActivity(MyRoleExplainActivity.class);
        AppManager.getAppManager().finishActivity(SjroleActivity.class);
        // RESULT_OK tells a caller that started this screen for a result that the payment went
        // through.
        setResult(RESULT_OK);
        finish();
        // A passive order ends on RegistSuccActivity with no extras.
        if (requestParaBean.isPassive) {
            changeView(RegistSuccActivity.class, null);
        } else {
            // An application made for someone else goes on to its review; PendingReviewActivity
            // closes the rest of the FillName chain when it finishes.
            Bundle bundle = new Bundle();
            bundle.putSerializable("orderBean", requestParaBean);
            changeView(PendingReviewActivity.class, bundle);
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        SimpleHUD.dismiss();
        // Bill errors are turned into text by ToastUtils from the body and the status.
        if (what == BILL_DETAIL) {
            PromptManager.showToast(this, ToastUtils.showMessage(this, responeString, status));
        } else if (what == CANCEL) {
            PromptManager.showToast(this, "取消申请失败");
        } else if (what == POINT_PAY || what == BALANCE_PAY || what == COUPON_PAY) {
            // Payment errors show the server's "message" field. An empty body, non-JSON text or a
            // missing field falls back to 支付失败.
            if (!TextUtils.isEmpty(responeString)) {
                try {
                    PromptManager.showToast(this, new JSONObject(responeString).getString("message"));
                } catch (Exception e) {
                    PromptManager.showToast(this, "支付失败");
                }
            } else {
                PromptManager.showToast(this, "支付失败");
            }

        } else if (what == MONEY_DETAIL) {
            // A failed price request shows the error view, whose retry calls getPayMoneyDetail and
            // so restarts the whole chain.
            restore();
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPayMoneyDetail();
                }
            });
        } else if (what == GET_FUND_DETAIL) {
            restore();
            // A failed fund request is re-sent when the user taps retry.
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpClients.getInstance(RolePayActivity.this).getFundDetail(new RequestParams(), new JSONHttpResponseHandler<>(RolePayActivity.this, MoneyBean.class, GET_FUND_DETAIL));
                }
            });
        }
    }
}
