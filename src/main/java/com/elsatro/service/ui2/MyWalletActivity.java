/*
 * Wallet screen that shows the fund balance, point balance and cash-coupon balance, and links to
 * the detail, card, recharge, coupon and withdraw screens. The balances are fetched again in each
 * onResume under request code GET_FUND_DETAIL. The withdraw button first fetches the bank card
 * list under GET_BACKCARDLIST_CODE. onSuccess tells the two replies apart by their code. A card
 * list with no cards opens a dialog that offers to add a card, and otherwise the cards and the
 * cached balance are passed to WithdrawActivity.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CardBean;
import com.elsatro.service.bean.MoneyBean;
import com.elsatro.service.bean.entity.CardEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.personal.banks.AddbankActivity;
import com.elsatro.service.ui.personal.banks.MyCardActivity;
import com.elsatro.service.ui.personal.banks.WithdrawActivity;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.widget.MyBankDialog;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName MyWalletActivity
 * @Description 我的钱包
 */
public class MyWalletActivity extends ElsaTroBaseActivity {

    private TextView tv_balance, tv_balance_num,
        tv_point, tv_point_num, tv_card, tv_withdraw;
    /**
     * Request codes that onSuccess uses to tell the card-list reply from the balance reply. The
     * two values must stay distinct.
     */
    private final int GET_BACKCARDLIST_CODE = 3;
    private final int GET_FUND_DETAIL = 2;
    private TextView tv_recharge;
    private TextView tv_cashcoupon;
    private TextView tv_cashcoupon_num;
    /**
     * Fund balance from the last balance reply, passed on to the withdraw screen. It stays 0.0
     * until the first reply arrives.
     */
    private double balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        setTitle("钱包");
        initView();
    }

    private void initView() {
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_balance_num = (TextView) findViewById(R.id.tv_balance_num);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_point_num = (TextView) findViewById(R.id.tv_point_num);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_cashcoupon = (TextView) findViewById(R.id.tv_cashcoupon);
        tv_cashcoupon_num = (TextView) findViewById(R.id.tv_cashcoupon_num);

        tv_balance.setOnClickListener(this);
        tv_point.setOnClickListener(this);
        tv_card.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
        tv_withdraw.setOnClickListener(this);
        tv_cashcoupon.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every onResume, so the balances refresh when the user comes back from recharge
        // or withdraw screens.
        HttpClients.getInstance(this).getFundDetail(new RequestParams(), new JSONHttpResponseHandler<MoneyBean>(this, MoneyBean.class, GET_FUND_DETAIL));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_balance:
                Bundle bundle = new Bundle();
                // TransactionDetailsActivity receives type 0 for the balance records and type 1
                // for the point records.
                bundle.putInt("type", 0);
                changeView(TransactionDetailsActivity.class, bundle);
                break;
            case R.id.tv_point:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 1);
                changeView(TransactionDetailsActivity.class, bundle1);
                break;
            case R.id.tv_card:
                changeView(MyCardActivity.class, null);
                break;
            case R.id.tv_withdraw:
                getBankCardNumberList();
                break;
            case R.id.tv_recharge:
                //充值
                changeView(RechargeTypeActivity.class, null);
                break;
            case R.id.tv_cashcoupon:
                //代金券查询
                changeView(MyCouponActivity.class, null);
                break;
            // The add-card dialog is given this activity as its click listener, so its button
            // clicks arrive here.
            case R.id.btn_ok:
                changeView(AddbankActivity.class, null);
                break;
        }
    }

    private void getBankCardNumberList() {
        // Shows a loading overlay while the card list is fetched.
        SimpleHUD.showLoadingMessage(this, true);

        RequestParams params = new RequestParams();
        // Only the first page of cards is requested.
        params.add("page", "1");
        HttpClients.getInstance(this).getBankCardNumberList(params,
                new JSONHttpResponseHandler<CardEntity>(this,
                        CardEntity.class, GET_BACKCARDLIST_CODE));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (GET_BACKCARDLIST_CODE == what) {
            if (!TextUtils.isEmpty(responeString)) {
                CardEntity cEntity = (CardEntity) bean;
                List<CardBean> mCardList = cEntity.results;
                // Withdraw needs at least one card. A count of zero opens the add-card dialog
                // instead of the withdraw screen.
                if (cEntity.count == 0) {
                    //添加银行卡
                    MyBankDialog mbd = new MyBankDialog(this);
                    mbd.setmOnClickListener(this);
                    mbd.show();
                } else if (mCardList != null && mCardList.size() > 0) {
                    //可提现
                    Bundle bundle = new Bundle();
                    // The card list is put in the bundle as Serializable, so the list object
                    // itself must be serializable.
                    bundle.putSerializable("cards", (Serializable) mCardList);
                    bundle.putDouble("balance", balance);
                    changeView(WithdrawActivity.class, bundle);
                }
            }
        } else if (GET_FUND_DETAIL == what) {
            MoneyBean moneyBean = (MoneyBean) bean;
            // The raw balance is kept for the withdraw screen, and the displayed text is formatted
            // with StringUtil.addComma.
            balance = moneyBean.fundBalance;
            tv_balance_num.setText(StringUtil.addComma("" + moneyBean.fundBalance));
            tv_point_num.setText(StringUtil.addComma("" + moneyBean.pointFundBalance));
            tv_cashcoupon_num.setText(StringUtil.addComma("" + moneyBean.cashCouponFundBalance));
        }
    }

}
