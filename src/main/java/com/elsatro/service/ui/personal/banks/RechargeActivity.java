/*
 * Tops up the account balance. The user enters an amount and picks a payment method, the server is
 * asked for a bill for that amount, and the returned bill is paid through the BeeCloud SDK with
 * Alipay or WeChat Pay. The chosen method is kept in type, which the radio group updates from each
 * button's tag. The bill is kept in mbillbean, which only a successful bill request sets. The
 * payment outcome arrives in bcCallback, which switches to the UI thread, sets the activity result
 * and closes the screen on success.
 */
package com.elsatro.service.ui.personal.banks;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.BillBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.widget.NestRadioGroup;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RechargeActivity extends ElsaTroBaseActivity {
    /**
     * The what code that marks the bill request, so onSuccess starts payment only for that
     * response.
     */
    private final int GET_RECHARGE_DETAIL = 0x3;
    private BillBean mbillbean;
    private int type = 0;// 0为支付宝支付；1为微信支付；
    private EditText et_point_num;
    private NestRadioGroup nrg_group;
    private TextView tv_sure;
    private String type_tip="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge);
        setTitle("余额充值");
        isHiddenRightView(true);
        initView();
        // The checked button's tag is parsed as an integer into type, so each button's tag must
        // hold an integer string.
        nrg_group.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                type = Integer.parseInt(radioButton.getTag().toString());
            }
        });
    }

    private void initView() {
        // WeChat Pay is registered with the SDK during view setup, before any payment request is
        // made.
        BCPay.initWechatPay(this, "WECHAT_APP_ID_PLACEHOLDER");
        et_point_num = (EditText) findViewById(R.id.et_point_num);
        nrg_group = (NestRadioGroup) findViewById(R.id.nrg_group);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_sure:
                String num = et_point_num.getText().toString().trim();// 获取金额
                if (TextUtils.isEmpty(num)) {
                    PromptManager.showToast(this, "请输入金额");
                } else if (!(StringUtil.parseAmount(num) > 0)) {
                    PromptManager.showToast(this, "请输入大于零的金额");
                } else {
                    getRecharheDetail(num);
                }
                break;

            default:
                break;
        }

    }

    //获取充值详细
    private void getRecharheDetail(String num) {
        SimpleHUD.showLoadingMessage(this, "请稍等...", true);
        RequestParams params = new RequestParams();
        // The trimmed amount is sent as typed. type is always sent as "0" here, whichever payment
        // method is chosen.
        params.put("amount", num);
        params.put("type", "0");
        HttpClients.getInstance(this).getRecharheDetail(params,
                new JSONHttpResponseHandler<BillBean>(this, BillBean.class, GET_RECHARGE_DETAIL));
    }

    //拉取支付
    private void pay() {
        // bill_type, bill_id and order_id from the server's bill are passed along as optional data
        // for the payment.
        Map<String, String> optional = new HashMap<>();
        optional.put("bill_type", mbillbean.bill_type);
        optional.put("bill_id", mbillbean.bill_id);
        optional.put("order_id", mbillbean.order_id);
        // A type other than 0 or 1 starts no payment.
        if(type==0){
            aliapy(optional);
        }else if (type==1){
            // WeChat Pay needs the app installed and able to pay; otherwise only a toast is shown.
            if (BCPay.isWXAppInstalledAndSupported() &&
                    BCPay.isWXPaySupported()){
                weixin(optional);
            }else{
                PromptManager.showToast(this,"您尚未安装微信或者安装的微信版本不支持");
            }

        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        switch (what) {
            case GET_RECHARGE_DETAIL:
                mbillbean = (BillBean) bean;
                // Payment starts only after the bill has been stored, because pay reads every
                // field from mbillbean.
                pay();
                break;
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // A JSON body with a "message" field is shown to the user. A body that cannot be parsed,
        // or an empty one, falls back to a generic failure toast.
        if (!TextUtils.isEmpty(responeString)) {
            try {
                JSONObject jo = new JSONObject(responeString);
                PromptManager.showToast(RechargeActivity.this, jo.getString("message"));
            } catch (Exception e) {
                PromptManager.showToast(this, type_tip + "失败");
            }
        } else {
            PromptManager.showToast(RechargeActivity.this, type_tip + "失败");
        }
    }



    /**
     * bill_fee is converted to fen by multiplying by 100 and rounding; for example, 12.5 becomes
     * 1250.
     */
    private void weixin(Map<String, String> optional){
        // 调用微信支付
        BCPay.getInstance(this).reqWXPaymentAsync(
                mbillbean.order_summary,//订单标题
                (int) Math.round(mbillbean.bill_fee * 100),//订单金额(分)
                mbillbean.bill_id,//订单流水号
                optional,//扩展参数
                bcCallback);//支付完成后回调入口
    }

    /**
     * bill_fee is converted to fen with Math.round rather than a plain cast, because
     * floating-point error such as 0.29 * 100 = 28.999999999999996 would otherwise truncate to 28
     * instead of 29.
     */
    private void aliapy(Map<String, String> optional){
        // 调用支付宝支付
        BCPay.getInstance(this).reqAliPaymentAsync(
                mbillbean.order_summary,//订单标题
                (int) Math.round(mbillbean.bill_fee * 100),//订单金额(分)
                mbillbean.bill_id,//订单流水号
                optional,//扩展参数
                bcCallback);//支付完成后回调入口
    }

    /**
     * 根据订单的结果回调会进入这个接口处理
     */
    BCCallback bcCallback = new BCCallback() {
        @Override
        public void done(final BCResult bcResult) {
            // The result is cast to BCPayResult and the UI work is posted with runOnUiThread,
            // since toasts and finish must run on the main thread.
            final BCPayResult bcPayResult = (BCPayResult) bcResult;
            RechargeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // CANCEL and FAIL only set RESULT_CANCELED and keep the screen open so the
                    // user can try again; only SUCCESS closes it.
                    switch (bcPayResult.getResult()) {
                        case "SUCCESS":
                            PromptManager.showToast(RechargeActivity.this, type_tip + "成功");
                            setResult(Activity.RESULT_OK);
                            finish();
                            break;

                        case "CANCEL":
                            setResult(Activity.RESULT_CANCELED);
                            break;

                        case "FAIL":
                            setResult(Activity.RESULT_CANCELED);
                            PromptManager.showToast(RechargeActivity.this, bcPayResult.getErrMsg());
                            LogUtils.info("paylog", "错误" + bcPayResult.getErrMsg() + "    " + bcPayResult.getDetailInfo());
                            break;

                        default:
                            break;

                    }
                }
            });
        }
    };

}
