/*
 * Runs the payment step of an application flow. When the view is built, it asks the server for the
 * price in yuan and in points for the requested role, then for the user's fund detail, which holds
 * the voucher balance. The user picks a payment method from a radio group, and each button's tag
 * sets `type`. Pressing next goes through pay(). Balance and point payments go straight to the
 * server, while Alipay and WeChat first need a bill from getBillDetail, whose success calls pay()
 * again to launch BCPay. Every server reply comes back through onSuccess or onFail keyed by a
 * request code, and after a successful payment changView either moves the host
 * AppleRoleManagerActivity to another fragment or finishes it.
 */
package com.elsatro.service.ui.apply;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.BillBean;
import com.elsatro.service.bean.MoneyBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.personal.MyCouponActivity;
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

public class PayFragment extends ElsaTroBaseFragment {

    /**
     * Inflated once and reused on later onCreateView calls, so the views, listeners and loaded
     * prices survive when the fragment's view is recreated.
     */
    private View rootView;
    private Button btn_next, btn_pervious;
    private TextView tv_tip, tv_money;
    private LinearLayout layout_content;
    private BillBean mbillbean;
    private TextView tv_cashcoupon_money;
    private CheckBox cb_use_cashcoupon;
    private NestRadioGroup nrg_group;
    private MoneyBean mMoneyBean;
    /**
     * Request codes passed to JSONHttpResponseHandler; onSuccess and onFail branch on them through
     * their `what` argument.
     */
    private final int BILL_DETAIL = 1;
    private final int CANCEL = 2;
    private final int POINT_PAY = 3;
    private final int BALANCE_PAY = 4;
    private final int MONEY_DETAIL = 5;
    private final int COUPON_PAY = 6;
    private final int GET_FUND_DETAIL = 7;
    /**
     * Request code for opening MyCouponActivity; onActivityResult matches on it.
     */
    private final int COUPONCOD = 201;
    private final int GET_COUPON_COUNT_REQUEST_CODE = 274;
    /**
     * Selected payment method parsed from the checked radio button's tag: 0 goes to Alipay, 1 to
     * WeChat, 2 to balance and 3 to points; starts at 0.
     */
    private int type = 0;
    private OrderBean requestParaBean;
    /**
     * Set to false when BCPay reports success but the Alipay app is absent, so that onResume
     * advances the flow instead.
     */
    private boolean isAliPay = true;
    /**
     * Price in yuan kept as the server's string; every calculation reparses it with
     * Double.parseDouble, so it must stay a valid number.
     */
    private String amount = "0.00";
    /**
     * Point price; stays null until the MONEY_DETAIL request succeeds.
     */
    private String point;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pay, null);
            initView(rootView);
        }
        // A reused rootView may still be attached to the old container, and returning it with a
        // parent would fail when it is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View rootview) {
        // Registers WeChat payment with BCPay before any reqWXPaymentAsync call can be made.
        BCPay.initWechatPay(getActivity(), "YOUR_WECHAT_APP_ID");
        layout_content = (LinearLayout) rootview.findViewById(R.id.layout_content);
        tv_tip = (TextView) rootview.findViewById(R.id.tv_tip);
        btn_pervious = (Button) rootview.findViewById(R.id.btn_pervious);
        btn_next = (Button) rootview.findViewById(R.id.btn_next);
        tv_money = (TextView) rootview.findViewById(R.id.tv_apply_price);
        nrg_group = (NestRadioGroup) rootview.findViewById(R.id.nrg_group);
        btn_pervious.setVisibility(View.GONE);
        rootview.findViewById(R.id.view_line).setVisibility(View.GONE);
        tv_cashcoupon_money = (TextView) rootview.findViewById(R.id.tv_cashcoupon_money);
        cb_use_cashcoupon = (CheckBox) rootview.findViewById(R.id.cb_use_cashcoupon);
        btn_pervious.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        rootview.findViewById(R.id.layout_coupon).setOnClickListener(this);
        nrg_group.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) nrg_group.findViewById(checkedId);
                // Every radio button in the group needs a numeric tag, otherwise parseInt throws.
                type = Integer.parseInt(radioButton.getTag().toString());
                // Points cannot be combined with a voucher, so the price switches to points and
                // the voucher box is cleared.
                if (type == 3) {
                    tv_money.setText(point + "点");
                    cb_use_cashcoupon.setChecked(false);
                } else {
                    if (cb_use_cashcoupon.isChecked() && mMoneyBean != null) {
                        // Example: amount 100 with a voucher balance of 30 shows 70.00元. With a
                        // balance of 120 it shows 0.00元 and a remaining balance of ¥20.0.
                        if (Double.parseDouble(amount) > mMoneyBean.cashCouponFundBalance) {
                            tv_money.setText(StringUtil.getNumber(Double.parseDouble(amount) - mMoneyBean.cashCouponFundBalance) + "元");
                        } else {
                            tv_money.setText("0.00元");
                            tv_cashcoupon_money.setText("余额:¥" + (mMoneyBean.cashCouponFundBalance - Double.parseDouble(amount)));
                        }
                    } else {
                        tv_money.setText(StringUtil.getNumber(Double.parseDouble(amount)) + "元");
                        if (mMoneyBean != null) {
                            tv_cashcoupon_money.setText("余额:¥" + mMoneyBean.cashCouponFundBalance);
                        }
                    }
                }
            }
        });
        cb_use_cashcoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // This listener also runs when code calls setChecked, including onActivityResult
                // after a coupon is chosen.
                if (type == 3) {
                    cb_use_cashcoupon.setChecked(false);
                    PromptManager.showToast(getActivity(), "帮点支付不能使用代金券");
                } else if (mMoneyBean == null) {
                    // Without the fund detail there is no voucher balance to use yet.
                    cb_use_cashcoupon.setChecked(false);
                } else {
                    // Same split as the radio listener, e.g. amount 50 and balance 80 show 0.00元
                    // with ¥30.0 left; unchecking restores the full price and balance.
                    if (isChecked) {
                        if (Double.parseDouble(amount) > mMoneyBean.cashCouponFundBalance) {
                            tv_money.setText(StringUtil.getNumber(Double.parseDouble(amount) - mMoneyBean.cashCouponFundBalance) + "元");
                            tv_cashcoupon_money.setText("余额:¥0.00");
                        } else {
                            tv_money.setText("0.00元");
                            tv_cashcoupon_money.setText("余额:¥" + (mMoneyBean.cashCouponFundBalance - Double.parseDouble(amount)));
                        }
                    } else {
                        tv_money.setText(StringUtil.getNumber(Double.parseDouble(amount)) + "元");
                        tv_cashcoupon_money.setText("余额:¥" + mMoneyBean.cashCouponFundBalance);
                    }
                }
            }
        });
        // Lets showLoading, showError and restore swap the loading, error and content states over
        // layout_content.
        setLoadViewHelper(layout_content);
        // Starts the chained loading: MONEY_DETAIL first, then GET_FUND_DETAIL from its success
        // branch.
        getPayMoneyDetail();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Finishes the flow when the user comes back after a BCPay success that did not advance at
        // once, because no Alipay app was found.
        if (isAdded() && !isAliPay) {
            changView();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the BCPay state once the fragment is destroyed.
        BCPay.clear();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                // The voucher alone pays only when its balance is strictly greater than the
                // amount. Otherwise pay() runs, and balance or bill requests send the voucher part
                // with the remainder.
                if (cb_use_cashcoupon.isChecked()) {
                    if (Double.parseDouble(amount) < mMoneyBean.cashCouponFundBalance) {
                        cashCouponPay();
                        return;
                    } else {
                        pay();
                        return;
                    }
                }
                pay();
                break;
            case R.id.btn_pervious:
                cancelOrder();
                break;
            case R.id.layout_coupon:
                if (type != 3) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("activity_from", 2);
                    // The chosen coupon comes back through onActivityResult under COUPONCOD.
                    changeViewForResult(MyCouponActivity.class, bundle, COUPONCOD);
                } else {
                    PromptManager.showToast(getActivity(), "帮点支付不能使用优惠券");
                }
                break;
        }
    }

    /**
     * 选了一张代金券回来即使用代金券（支付时按代金券余额抵扣）
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from the coupon screen ticks the voucher box, which triggers the checkbox
        // listener to recompute the shown prices.
        if (requestCode == COUPONCOD && resultCode == android.app.Activity.RESULT_OK) {
            cb_use_cashcoupon.setChecked(true);
        }
    }

    //代金券支付
    private void cashCouponPay() {
        SimpleHUD.showLoadingMessage(getActivity(), true);
        RequestParams params = new RequestParams();
        params.add("id", requestParaBean.id);
        params.put("type", 0);
        params.add("amount", "" + amount);
        // The reply is handled under the POINT_PAY code, so it shares the success and failure
        // branches of point payment.
        HttpClients.getInstance(getActivity()).cashCouponsPay(params, new JSONHttpResponseHandler(this, null, POINT_PAY));
    }

    private void pay() {
        // If mbillbean is null for Alipay or WeChat, getBillDetail is called. Its BILL_DETAIL
        // success stores the bill and calls pay() again, which then takes the third-party branch.
        // The bill stays cached, so later presses skip the fetch.
        if (type == 2) {
            balance();
        } else if (type == 3) {
            payPoint();
        } else if (mbillbean != null) {
            Map<String, String> map = new HashMap<>();
            map.put("bill_type", mbillbean.bill_type);
            map.put("bill_id", mbillbean.bill_id);
            map.put("order_id", requestParaBean.id);
            if (type == 0) {
                aliapy(map);
            } else if (type == 1) {
                if (BCPay.isWXAppInstalledAndSupported() && BCPay.isWXPaySupported()) {
                    weixin(map);
                } else {
                    PromptManager.showToast(getActivity(), "您尚未安装微信或者安装的微信版本不支持");
                }
            }
        } else {
            getBillDetail();
        }
    }

    /**
     * bill_fee is multiplied by 100 and rounded to whole fen. For example, 12.5 becomes 1250.
     */
    private void weixin(Map<String, String> map) {
        BCPay.getInstance(getActivity()).reqWXPaymentAsync(
                mbillbean.order_summary,
                Math.round(mbillbean.bill_fee * 100),
                mbillbean.bill_id,
                map,
                bcCallback);
    }

    /**
     * Shared result callback for both the Alipay and WeChat requests. The UI work is posted to the
     * main thread and dropped when the activity is gone or the fragment is detached.
     */
    BCCallback bcCallback = new BCCallback() {
        @Override
        public void done(BCResult bcResult) {
            final BCPayResult bcPayResult = (BCPayResult) bcResult;
            android.app.Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    switch (bcPayResult.getResult()) {
                        case "SUCCESS":
                            PromptManager.showToast(getActivity(), "用户支付成功");
                            // With the Alipay app installed the flow advances immediately;
                            // otherwise the advance waits for onResume.
                            if (StringUtil.isExistApp(getActivity(), "com.eg.android.AlipayGphone")) {
                                isAliPay = true;
                                changView();
                            } else {
                                isAliPay = false;
                            }
                            break;
                        case "FAIL":
                            PromptManager.showToast(getActivity(), bcPayResult.getErrMsg());
                            LogUtils.info("jdoe", "错误" + bcPayResult.getErrMsg() + "    " + bcPayResult.getDetailInfo());
                            break;
                        case "CANCEL":
                            break;
                    }
                }
            });
        }
    };

    private void cancelOrder() {
        SimpleHUD.showLoadingMessage(getActivity(), "请稍等...", true);
        // This local variable shadows the field; the order id comes straight from the host
        // activity.
        OrderBean requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
        RequestParams params = new RequestParams();
        params.add("id", requestParaBean.id);
        HttpClients.getInstance(getActivity()).cancelOrder(params, new JSONHttpResponseHandler(this, null, CANCEL));
    }

    private void getBillDetail() {
        SimpleHUD.showLoadingMessage(getActivity(), "请稍等...", true);
        // Reloads the order from the host so the bill is requested for its current id.
        requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
        RequestParams params = new RequestParams();
        params.add("id", requestParaBean.id);
        // Example: amount 100 with a voucher balance of 30 sends couponAmount 30.0 and amount
        // 70.0; without the voucher, amount 100.0 and couponAmount 0.
        if (cb_use_cashcoupon.isChecked()) {
            params.add("couponAmount", "" + mMoneyBean.cashCouponFundBalance);
            params.add("amount", "" + (Double.parseDouble(amount) - mMoneyBean.cashCouponFundBalance));
        } else {
            params.add("amount", "" + Double.parseDouble(amount));
            params.add("couponAmount", "0");
        }
        HttpClients.getInstance(getActivity()).payDetail(params, new JSONHttpResponseHandler(this, null, BILL_DETAIL));
    }

    //获取支付金额
    private void getPayMoneyDetail() {
        // Shows the loading state. restore() clears it once the fund detail arrives, or showError
        // replaces it if this request fails.
        showLoading();
        requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
        RequestParams params = new RequestParams();
        // The price depends only on the role being applied for.
        params.add("role", requestParaBean.applyRole);
        HttpClients.getInstance(getActivity()).getPayMoneyDetail(params, new JSONHttpResponseHandler(this, null, MONEY_DETAIL));
    }

    //余额支付
    private void balance() {
        SimpleHUD.showLoadingMessage(getActivity(), "请稍等...", true);
        requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
        RequestParams params = new RequestParams();
        params.add("id", requestParaBean.id);
        params.add("type", "0");
        if (cb_use_cashcoupon.isChecked()) {
            // Uses the same voucher split as getBillDetail, so the balance payment covers only
            // what the voucher does not.
            params.add("couponAmount", "" + mMoneyBean.cashCouponFundBalance);
            params.add("amount", "" + (Double.parseDouble(amount) - mMoneyBean.cashCouponFundBalance));
        } else {
            params.add("amount", "" + Double.parseDouble(amount));
            params.add("couponAmount", "0");
        }
        HttpClients.getInstance(getActivity()).balance(params, new JSONHttpResponseHandler(this, null, BALANCE_PAY));
    }

    //帮点支付
    private void payPoint() {
        SimpleHUD.showLoadingMessage(getActivity(), "请稍等...", true);
        requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
        RequestParams params = new RequestParams();
        params.add("id", requestParaBean.id);
        params.add("type", "0");
        // The point price from MONEY_DETAIL is sent as the amount; it is the string "null" if that
        // request never succeeded.
        params.add("amount", "" + point);
        HttpClients.getInstance(getActivity()).payPoint(params, new JSONHttpResponseHandler(this, null, POINT_PAY));
    }

    private void aliapy(Map<String, String> map) {
        // Uses the same fen conversion as weixin, e.g. a bill_fee of 9.99 becomes 999, and both
        // requests report to bcCallback.
        BCPay.getInstance(getActivity()).reqAliPaymentAsync(
                mbillbean.order_summary,
                Math.round(mbillbean.bill_fee * 100),
                mbillbean.bill_id,
                map,
                bcCallback);
    }

    private void changView() {
        // A request that is not yet checked moves to fragment 4 when there are no arguments or the
        // request is passive; every other case finishes the activity.
        if (!requestParaBean.isCheck) {
            if (getArguments() == null) {
                ((AppleRoleManagerActivity) getActivity()).changeFragment(4);
            } else {
                if (requestParaBean.isPassive) {
                    ((AppleRoleManagerActivity) getActivity()).changeFragment(4);
                } else {
                    getActivity().finish();
                }
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        SimpleHUD.dismiss();
        if (what == BILL_DETAIL) {
            // The bill data sits as a JSON string inside BaseBean.data, so it is parsed again into
            // BillBean.
            BaseBean baseBean = JSON.parseObject(responeString, BaseBean.class);
            mbillbean = JSON.parseObject(baseBean.data, BillBean.class);
            // Continues the payment that requested this bill, now with mbillbean set.
            pay();
        } else if (what == CANCEL) {
            PromptManager.showToast(getActivity(), "取消申请成功");
            getActivity().finish();
        } else if (what == POINT_PAY || what == BALANCE_PAY || what == COUPON_PAY) {
            PromptManager.showToast(getActivity(), "支付成功");
            changView();
        } else if (what == MONEY_DETAIL) {
            // tv_tip's text serves as a format template with the role name filled in.
            tv_tip.setText(String.format(tv_tip.getText().toString(), requestParaBean.getRole()));
            try {
                BaseBean baseBean = JSON.parseObject(responeString, BaseBean.class);
                JSONObject jsonObject = new JSONObject(baseBean.data);
                // getString throws JSONException if a key is missing; it is caught and the
                // defaults are kept, but the fund-detail request still goes out.
                amount = jsonObject.getString("amount");
                point = jsonObject.getString("point");
                tv_money.setText(amount + "元");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Second step of the loading chain; MoneyBean.class makes the handler hand over a
            // parsed MoneyBean as `bean`.
            HttpClients.getInstance(getActivity()).getFundDetail(new RequestParams(), new JSONHttpResponseHandler(this, MoneyBean.class, GET_FUND_DETAIL));
        } else if (what == GET_FUND_DETAIL) {
            restore();
            mMoneyBean = (MoneyBean) bean;
            // Only now is mMoneyBean set, and until then the checkbox listener refuses to tick the
            // voucher box.
            tv_cashcoupon_money.setText("余额:¥" + mMoneyBean.cashCouponFundBalance);
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        SimpleHUD.dismiss();
        if (what == BILL_DETAIL) {
            PromptManager.showToast(getActivity(), ToastUtils.showMessage(getActivity(), responeString, status));
        } else if (what == CANCEL) {
            PromptManager.showToast(getActivity(), "取消申请失败");
        } else if (what == POINT_PAY || what == BALANCE_PAY || what == COUPON_PAY) {
            // Shows the server's "message" field when the body is JSON that has one, and a generic
            // failure toast otherwise.
            if (!TextUtils.isEmpty(responeString)) {
                try {
                    JSONObject jsonObject = new JSONObject(responeString);
                    PromptManager.showToast(getActivity(), jsonObject.getString("message"));
                } catch (Exception e) {
                    PromptManager.showToast(getActivity(), "支付失败");
                }
            } else {
                PromptManager.showToast(getActivity(), "支付失败");
            }
        } else if (what == MONEY_DETAIL) {
            restore();
            // Swaps the loading state for an error view whose click retries the price request from
            // the start.
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPayMoneyDetail();
                }
            });
        } else if (what == GET_FUND_DETAIL) {
            restore();
            // Retries the fund-detail request at once and keeps doing so for as long as it fails,
            // since the voucher balance is needed before a voucher can be used.
            HttpClients.getInstance(getActivity()).getFundDetail(new RequestParams(), new JSONHttpResponseHandler(this, MoneyBean.class, GET_FUND_DETAIL));
        }
    }
}
