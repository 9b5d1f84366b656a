/*
 * Buys points either from the account balance or through Alipay or WeChat Pay via the BeeCloud
 * SDK. The radio group sets type from each button's tag. On confirm, type 2 posts a balance
 * purchase, while other values first request a bill from the server. That bill, kept in mbillbean,
 * supplies the summary, amount and ids that pay() hands to the chosen channel. bcCallback then
 * reports the SDK result on the UI thread.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.BillBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.NestRadioGroup;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class PointBuyActivity extends ElsaTroBaseActivity {
    private EditText et_point_num;
    private TextView tv_sure;
    private NestRadioGroup nrg_group;
    private final int GET_RECHARGE_DETAIL = 0x003;
    /**
     * Payment channel taken from the checked radio button's tag. It starts at 0, so Alipay is used
     * if nothing is ever checked; pay() handles 0 and 1, and onClick treats 2 as balance.
     */
    private int type = 0;
    /**
     * Bill from the GET_RECHARGE_DETAIL reply. pay() and both channel methods read it, so they
     * must run only after that reply arrives.
     */
    private BillBean mbillbean;
    private final int BUYWITHBALANCE = 0x001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_buy);
        setTitle("帮点购买");
        initView();
    }

    private void initView() {
        BCPay.initWechatPay(this, "YOUR_WECHAT_APP_ID");
        et_point_num = (EditText) findViewById(R.id.et_point_num);
        nrg_group = (NestRadioGroup) findViewById(R.id.nrg_group);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        et_point_num.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_point_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!TextUtils.isEmpty(charSequence)) {
                    // A lone "0" is cleared at once with a toast, and clearing re-enters this
                    // callback with empty text, which the isEmpty check stops. Text like "05"
                    // passes and is later parsed as 5.
                    if (charSequence.toString().trim().equals("0")) {
                        et_point_num.setText("");
                        PromptManager.showToast(PointBuyActivity.this, "请输入大于零的数");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        nrg_group.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(NestRadioGroup Group, int checkedId) {
                // Each button's tag must be an integer string; its parsed value becomes type.
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                type = Integer.parseInt(radioButton.getTag().toString());
            }
        });
        tv_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_sure:
                String num = et_point_num.getText().toString().trim();
                if (TextUtils.isEmpty(num)) {
                    PromptManager.showToast(this, "请输入帮点数量");
                    return;
                }
                // Second guard for values the text watcher lets through; for example, "00" parses
                // to 0.0 and is rejected here.
                if (Double.parseDouble(num) <= 0) {
                    PromptManager.showToast(this, "请输入大于零的数量");
                    return;
                }
                // Type 2 skips the bill step. Types 0 and 1 fetch a bill first and pay once it
                // arrives in onSuccess.
                if (type == 2) {
                    buyWithBlanace();
                } else {
                    getRecharheDetail(num);
                }

                break;
        }
    }

    private void buyWithBlanace() {
        SimpleHUD.showLoadingMessage(this, "请稍等...", true);
        RequestParams requestParams = new RequestParams();
        // The amount is read again from the field rather than passed in, so it is the text at send
        // time.
        requestParams.add("number", et_point_num.getText().toString().trim());
        HttpClients.getInstance(this).buyWithBalance(requestParams, new JSONHttpResponseHandler(this, null, BUYWITHBALANCE));
    }

    //获取支付信息
    private void getRecharheDetail(String num) {
        SimpleHUD.showLoadingMessage(this, "请稍等...", true);
        RequestParams params = new RequestParams();
        params.put("amount", num);
        params.put("type", 1);
        HttpClients.getInstance(this).getRecharheDetail(params,
                new JSONHttpResponseHandler(this, BillBean.class, GET_RECHARGE_DETAIL));
    }

    private void pay() {
        Map<String, String> options = new HashMap<String, String>();
        options.put("bill_type", mbillbean.bill_type);
        options.put("bill_id", mbillbean.bill_id);
        options.put("order_id", mbillbean.order_id);

        if (type==0) {
            aliapy(options);
        } else if (type==1) {
            // WeChat needs both an installed, supported app and pay support. Otherwise a toast is
            // shown and no payment starts.
            if (!BCPay.isWXAppInstalledAndSupported() ||
                    !BCPay.isWXPaySupported()) {
                PromptManager.showToast(this, "您尚未安装微信或者安装的微信版本不支持");
            } else {
                weixin(options);
            }
        }

    }

    private void weixin(Map<String, String> optional) {
        // The fee is scaled by 100 and rounded to an int. bill_fee 12.34 times 100 can come out
        // just under 1234, so rounding gives 1234 where a plain cast would give 1233.
        BCPay.getInstance(this).reqWXPaymentAsync(
                mbillbean.order_summary,
                (int) Math.round(mbillbean.bill_fee * 100.0F),
                mbillbean.bill_id,
                optional,
                bcCallback
        );
    }

    private void aliapy(Map<String, String> optional) {
        BCPay.getInstance(this).reqAliPaymentAsync(
                mbillbean.order_summary,
                (int) Math.round(mbillbean.bill_fee * 100.0F),
                mbillbean.bill_id,
                optional,
                bcCallback
        );
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == BUYWITHBALANCE) {
            PromptManager.showToast(this, "购买成功");
            finish();
        } else if (what == GET_RECHARGE_DETAIL) {
            // The bill must be stored before pay() runs, because pay() and the channel methods
            // read mbillbean.
            mbillbean = (BillBean) bean;
            pay();
        }
    }

    BCCallback bcCallback = new BCCallback() {
        @Override
        public void done(final BCResult bcResult) {
            final BCPayResult bcPayResult = (BCPayResult) bcResult;
            // done is not assumed to run on the main thread, so the toasts and finish are posted
            // to the UI thread.
            PointBuyActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only "SUCCESS" closes the screen. "CANCEL" sets result code 0 and stays,
                    // "FAIL" shows the SDK error text and logs its detail, and other result
                    // strings are ignored.
                    switch (bcPayResult.getResult()) {
                        case "SUCCESS":
                            PromptManager.showToast(PointBuyActivity.this, "用户支付成功");
                            finish();
                            break;
                        case "CANCEL":
                            setResult(0);
                            break;
                        case "FAIL":
                            PromptManager.showToast(PointBuyActivity.this, bcPayResult.getErrMsg());
                            LogUtils.info("fanbo", "错误" + bcPayResult.getErrMsg() + "    " + bcPayResult.getDetailInfo());
                            break;
                    }
                }
            });

        }
    };


}
