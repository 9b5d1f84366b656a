/*
 * Lets the user withdraw part of the balance to a bank card. The caller supplies the card list and
 * balance in the "bundle" extra, and the first card that passed validation is preselected. Tapping
 * the card row opens MyCardActivity in choose mode to pick another card. Submitting checks that a
 * card is chosen and that the amount is positive and no more than the balance, then posts the card
 * id and the amount. Any successful response shows a confirmation toast and closes the screen.
 */
package com.elsatro.service.ui.personal.banks;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CardBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

public class WithdrawActivity extends ElsaTroBaseActivity {
    /**
     * Request code for the MyCardActivity card picker.
     */
    public static final int REQUESTCODE = 0x1;
    private TextView tv_card, tv_use_money, btn_drawing;
    private EditText ed_drawing_num, et_name;
    private CardBean mCardBean;
    private List<CardBean> mCardList;

    /**
     * Balance passed in by the caller. It only caps the amount on this screen and is not refreshed
     * here.
     */
    private double balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        setTitle("提现");
        isHiddenRightView(true);
        initView();
        initData();

    }

    private void initView() {
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_use_money = (TextView) findViewById(R.id.tv_use_money);
        btn_drawing = (TextView) findViewById(R.id.btn_drawing);
        et_name = (EditText) findViewById(R.id.et_name);
        ed_drawing_num = (EditText) findViewById(R.id.ed_drawing_num);
        ed_drawing_num.requestFocus();
        tv_card.setOnClickListener(this);
        btn_drawing.setOnClickListener(this);
    }

    private void initData() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        mCardList = (List<CardBean>) bundle.getSerializable("cards");
        balance = bundle.getDouble("balance");
        tv_use_money.setText("" + balance);
        // The first card whose verifyStatus is "VALIDATION_PASSED" is chosen. If none qualifies,
        // mCardBean stays null and submit refuses to go on.
        for (CardBean cardBean : mCardList) {
            if (cardBean.verifyStatus.equals("VALIDATION_PASSED")) {
                mCardBean = cardBean;
                break;
            }
        }
        if (mCardBean != null) {
            tv_card.setText(mCardBean.bank + "(" + mCardBean.getLastFourNum() + ")");
        }
        // The holder name comes from the cached user profile stored under "userBean".
        et_name.setText(((UserBean)ACache.get(this).getAsObject("userBean")).realName);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_card:
                Bundle bundle = new Bundle();
                // FLAG_CHOOSE puts MyCardActivity in pick mode, where tapping a validated card
                // returns it under FLAG_CONTENT.
                bundle.putString(MyCardActivity.FLAG_TYPE, MyCardActivity.FLAG_CHOOSE);
                bundle.putSerializable("cards", (Serializable) mCardList);
                changeViewForResult(MyCardActivity.class, bundle, REQUESTCODE);
                break;
            case R.id.btn_drawing:
                submit();
                break;
            default:
                break;
        }

    }

    private void submit() {
        if (mCardBean == null) {
            PromptManager.showToast(this, "未选择提现银行卡");
        } else {
            String num = ed_drawing_num.getText().toString().trim();
            double amount = StringUtil.parseAmount(num);
            // Example with balance 100: "0" fails the positive check, "150" exceeds the balance,
            // and "50" is sent.
            if (TextUtils.isEmpty(num) || Double.isNaN(amount)) {
                PromptManager.showToast(this, "请输入提现金额");
            } else if (amount <= 0) {
                PromptManager.showToast(this, "提现金额不能小于等于0");
            } else if (balance < amount) {
                PromptManager.showToast(this, "提现金额不能大于余额");
            } else {
                balanceDraw();
            }
        }
    }

    private void balanceDraw() {
        RequestParams params = new RequestParams();
        params.add("bankCardId", mCardBean.id);
        // The field text is sent as it stands, without the trim that submit applied before
        // checking it.
        params.add("amount", ed_drawing_num.getText().toString());
        HttpClients.getInstance(this).balanceDraw(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class));
    }

    @Override
    public void onSuccess(int what, int status, String responeString,
                          BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // Any success response, whatever its content, is treated as an accepted withdrawal.
        PromptManager.showToast(getApplicationContext(), "您的提现申请成功，将在三到五个工作日内到账。");
        finish();
    }

    @Override
    public void onFail(int what, int status, String responeString,
                       AppException ex) {
        // Failure handling is left entirely to the base class.
        super.onFail(what, status, responeString, ex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MyCardActivity also sets RESULT_OK with only the full list under "bandList". In that
        // case FLAG_CONTENT is absent, cardBean is null and the current card is kept.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE:
                    CardBean cardBean = (CardBean) data.getSerializableExtra(MyCardActivity.FLAG_CONTENT);
                    if (cardBean != null) {
                        mCardBean = cardBean;
                        tv_card.setText(mCardBean.bank + "(" + mCardBean.getLastFourNum() + ")");
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
