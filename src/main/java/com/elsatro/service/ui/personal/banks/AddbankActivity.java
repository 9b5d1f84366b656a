/*
 * Collects a new bank card's holder name, ID number, card number, bank and an optional extra phone
 * number, checks them on the device, and posts them to the server as a new card. The cached user
 * profile fills in the ID number, name and phone, and locks the first two when they are already
 * present. Typing a card number resizes the field, and at six digits it fills in the bank name
 * from BankUtil. When the server replies with a non-empty body, the returned CardBean goes back to
 * the caller under the key "card", which MyCardActivity reads as its result.
 */
package com.elsatro.service.ui.personal.banks;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CardBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AllCapTransformationMethod;
import com.elsatro.service.utils.BankUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

public class AddbankActivity extends ElsaTroBaseActivity {
    private EditText et_cardholder;// 持卡人姓名
    private EditText et_idcard;// 身份证号
    private EditText et_card_number;// 银行卡号
    private EditText et_bank;//银行
    private EditText et_phone;// 手机号
    private EditText et_other_phone;// 其他手机号
    private Button btn_next;// 下一步

    /**
     * Profile read from ACache under "userBean" in onCreate. It may be null, and then showData
     * leaves every field empty and editable.
     */
    private UserBean userBean;// 用户的资料
    private ACache mACache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbank);
        mACache = ACache.get(this);
        userBean = (UserBean) mACache.getAsObject("userBean");
        setTitle("添加银行卡");
        isHiddenRightView(true);
        // initView must run before showData so the fields exist when showData fills them, and
        // showData relies on userBean having been loaded just above.
        initView();
        showData();
    }

    private void initView() {
        et_other_phone = (EditText) findViewById(R.id.et_other_phone);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        et_cardholder = (EditText) findViewById(R.id.et_cardholder);
        et_card_number = (EditText) findViewById(R.id.et_card_number);
        et_bank= (EditText) findViewById(R.id.et_bank);
        btn_next = (Button) findViewById(R.id.btn_next);
        // addBankCardNumber uppercases the ID number it sends on its own, so the request does not
        // depend on this display setting.
        et_idcard.setTransformationMethod(new AllCapTransformationMethod());// 设置大写
        btn_next.setOnClickListener(this);
        et_card_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Spaces are removed before counting, so "6222 0212" counts as 8 digits. More than
                // one digit switches to text size 17, and zero or one digit goes back to 14.
                String content = s.toString().replace(" ", "");
                if (content.length() > 1) {
                    et_card_number.setTextSize(17);
                } else {
                    et_card_number.setTextSize(14);
                }
                // The lookup runs only at exactly six digits, so the bank is set when the sixth
                // digit arrives. Later edits leave et_bank alone unless the length passes through
                // six again.
                if (content.length() == 6) {// 当输入6位的时候
                    String name = BankUtil.getNameOfBank(content.toCharArray(), 0);
                    et_bank.setText(name);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     *
     * 姓名，身份证是信任资料，已有时不能进行修改
     */
    private void showData() {
        if (userBean != null) {
            if (!TextUtils.isEmpty(userBean.idCardNumber)) {
                et_idcard.setEnabled(false);
                et_idcard.setText(userBean.idCardNumber);
            }
            if (!TextUtils.isEmpty(userBean.realName)) {
                et_cardholder.setEnabled(false);
                et_cardholder.setText(userBean.realName);
            }
            // The phone number is filled in but stays editable, unlike the name and the ID number.
            et_phone.setText(userBean.mobileNumber);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                if (isVerify()) {// 验证输入信息
                    addBankCardNumber();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rules are checked in order, and only the first failed rule shows a toast. Name, card number
     * and ID must not be empty, and the ID needs at least 16 characters. The card number without
     * spaces must be 16 or 19 digits, and the extra phone, if given, must be 11 characters.
     * Returns true only when every rule passes.
     */
    private boolean isVerify() {
        if (TextUtils.isEmpty(et_cardholder.getText().toString())) {// 验证持卡人姓名
            PromptManager.showToast(this, "请输入持卡人姓名");
        } else if (TextUtils.isEmpty(et_card_number.getText().toString())) {// 验证银行卡号
            PromptManager.showToast(this, "请输入银行卡号");
        } else if (TextUtils.isEmpty(et_idcard.getText().toString())) {// 验证身份证
            PromptManager.showToast(this, "请输入身份证号码");
        } else {// 验证身份证输入是否正确
            String str = et_idcard.getText().toString();
            if (str.length() < 16) {
                PromptManager.showToast(this, "请输入正确的身份证号码");
            } else if (et_card_number.getText().toString().replace(" ", "").length() != 16
                    && et_card_number.getText().toString().replace(" ", "").length() != 19) {// 验证银行卡输入是否正确
                PromptManager.showToast(this, "请输入正确的银行卡卡号");
            } else {
                String phone=et_other_phone.getText().toString();
                if(!TextUtils.isEmpty(phone)&&phone.length()!=11){
                    PromptManager.showToast(this,"请输入正确电话号码");
                }else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 添加银行卡号
     */
    private void addBankCardNumber() {
        // The loading HUD is shown before the asynchronous request. The response handler's result
        // arrives in onSuccess.
        SimpleHUD.showLoadingMessage(this, "请稍等...", true);
        RequestParams params = new RequestParams();
        params.add("otherBankMobileNumber", et_other_phone.getText().toString());// 手机号码
        params.add("realName", et_cardholder.getText().toString().trim());// 姓名
        // Spaces are removed so the card number sent matches the digit count checked in isVerify.
        params.add("cardNumber", et_card_number.getText().toString().replace(" ", "")); // 卡号
        params.add("idCardNumber", et_idcard.getText().toString().trim().toUpperCase());// 身份证
        params.add("bank",et_bank.getText().toString().trim());// 银行

        HttpClients.getInstance(this).addBankCardNumber(params,
                new JSONHttpResponseHandler<CardBean>(this, CardBean.class));
    }

    @Override
    public void onSuccess(int what, int status, String responeString,
                          BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (!TextUtils.isEmpty(responeString)) {
            Intent intent = new Intent();
            intent.putExtra("card", (CardBean) bean);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
