/*
 * Wallet screen that shows three balances and a paged transaction list for each of three tabs:
 * balance, points and vouchers. All tabs share one list and adapter. The selected tab index in
 * type picks the page counter and endpoint, and each list request carries GET_TRANS_DETAIL plus
 * that index as its request code. onSuccess clears the list when the counter still reads 1 and
 * stores entity.next as the next page; null means there are no more pages. Pull-to-refresh resets
 * the counter and load-more reuses it. Withdraw first fetches the card list, then either prompts
 * the user to bind a card or opens the withdraw screen.
 */
package com.elsatro.service.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.TransactionDetailsAdatper;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CardBean;
import com.elsatro.service.bean.MoneyBean;
import com.elsatro.service.bean.TransactionBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.CardEntity;
import com.elsatro.service.bean.entity.TransactionEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.personal.banks.AddbankActivity;
import com.elsatro.service.ui.personal.banks.MyCardActivity;
import com.elsatro.service.ui.personal.banks.RechargeActivity;
import com.elsatro.service.ui.personal.banks.WithdrawActivity;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.widget.MyBankDialog;
import com.elsatro.service.widget.MyRadioButtons;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionDetailsActivity extends ElsaTroBaseActivity implements RadioGroup.OnCheckedChangeListener
{

    private TextView tv_dollar_num;
    private TextView tv_empty;
    private TextView tv_bankcard;
    private TextView tv_withdrawals;
    private TextView tv_balance_num;
    private TextView tv_point_num;
    private TextView tv_recharge;
    private MyRadioButtons rb_group;
    private ListView lv_trans;
    private PtrClassicFrameLayout pcfl_refresh;

    /**
     * Request code for the balance response. It and the card-list code 3 must stay clear of the
     * list codes 4, 5 and 6.
     */
    private final int GET_FUND_DETAIL = 2;
    /**
     * Request code for the card list fetched before a withdrawal.
     */
    private final int GET_BACKCARDLIST_CODE = 3;
    /**
     * Request code of a transaction list page for tab 0; the tab index is added for the others.
     */
    private final int GET_TRANS_DETAIL = 4;
    /**
     * Selected tab as reported by the radio group's checked id; the code compares it with 0, 1 and
     * 2. It also decides which list response is accepted.
     */
    private int type = 0;
    /**
     * Integer rather than int so that null can mean "no next page". It is copied from entity.next
     * after each response and reset to 1 on refresh.
     */
    private Integer pageRMBNum = 1;//人民币的页码
    private Integer pageCouponNum = 1;//代金券的页码
    /**
     * Shared by all three tabs; switching tabs replaces its contents when the page-1 response
     * arrives.
     */
    private List<TransactionBean> mList = new ArrayList<>();
    private TransactionDetailsAdatper mAdatepr;
    /**
     * Fund balance from the latest GET_FUND_DETAIL response, passed to the withdraw screen. It is
     * 0 until that response arrives.
     */
    private double balance;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        initView();
    }

    private void initView()
    {
        setTitle("钱包");
        setRightIcon(R.mipmap.icon_close);
        isHiddenRightView(true);
        tv_dollar_num = (TextView) findViewById(R.id.tv_dollar_num);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_bankcard = (TextView) findViewById(R.id.tv_bankcard);
        tv_withdrawals = (TextView) findViewById(R.id.tv_withdrawals);
        tv_balance_num = (TextView) findViewById(R.id.tv_balance_num);
        tv_point_num = (TextView) findViewById(R.id.tv_point_num);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        rb_group = (MyRadioButtons) findViewById(R.id.rb_group);
        lv_trans = (ListView) findViewById(R.id.lv_trans);
        pcfl_refresh = (PtrClassicFrameLayout) findViewById(R.id.pcfl_refresh);
        rb_group.setTitls(new String[]{"余额", "帮点", "代金券"});
        pcfl_refresh.setPtrHandler(new PtrDefaultHandler2()
        {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame)
            {
                // The footer is released at once. The request then asks for the page already
                // stored from the last response, or shows the no-more message when that is null.
                pcfl_refresh.refreshComplete();
                if (type == 0)
                {
                    getRMBTransactionDetail();
                } else if (type == 1)
                {
                    getPointTransactionDetail();
                } else if (type == 2)
                {
                    getCashCouponsDetail();
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                if (type == 0)
                {
                    // Page 1 makes the response clear the list before adding rows. pageNum plays
                    // this role for the points tab.
                    pageRMBNum = 1;
                    getRMBTransactionDetail();
                } else if (type == 1)
                {
                    pageNum = 1;
                    getPointTransactionDetail();
                } else if (type == 2)
                {
                    pageCouponNum = 1;
                    getCashCouponsDetail();
                }
            }
        });
        mAdatepr = new TransactionDetailsAdatper(this, mList);
        lv_trans.setAdapter(mAdatepr);
        // These taps, and the dialog's btn_ok, all reach onClick below.
        tv_bankcard.setOnClickListener(this);
        tv_withdrawals.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
        // The listener is attached after the initial check, so that check cannot trigger
        // onCheckedChanged; the first page comes from autoRefresh.
        rb_group.setChecked(0);
        rb_group.setOnCheckedChangeListener(this);
        // Posted so the refresh starts after the layout is attached; autoRefresh triggers
        // onRefreshBegin for the current tab.
        pcfl_refresh.post(new Runnable()
        {
            @Override
            public void run()
            {
                pcfl_refresh.autoRefresh();
            }
        });
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to the screen, reloading the current tab and the three balances, so
        // changes made on the recharge or withdraw screens are shown.
        pcfl_refresh.post(new Runnable()
        {
            @Override
            public void run()
            {
                pcfl_refresh.autoRefresh();
            }
        });
        HttpClients.getInstance(this).getFundDetail(new RequestParams(), new JSONHttpResponseHandler<MoneyBean>(this, MoneyBean.class, GET_FUND_DETAIL));
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.tv_recharge://充值
            {
                // Recharge opens only when UserBean.isPermission allows it; otherwise a message is
                // shown.
                if (UserBean.isPermission(this))
                {
                    changeView(RechargeActivity.class, null);
                } else
                {
                    PromptManager.showToast(this, "抱歉,您没有使用该功能的权限");
                }
            }
            break;
            // This button belongs to MyBankDialog, which receives this activity as its click
            // listener when no card is bound.
            case R.id.btn_ok://绑定银行卡
            {
                changeView(AddbankActivity.class, null);
            }
            break;
            case R.id.tv_bankcard://银行卡
            {
                changeView(MyCardActivity.class, null);
            }
            break;
            case R.id.tv_withdrawals://提现
            {
                // The card list is fetched first; the GET_BACKCARDLIST_CODE branch of onSuccess
                // decides what opens next.
                getBankCardNumberList();
            }
            break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Only the new tab's counter is reset. The old rows stay visible until its first page
        // arrives and clears the list.
        type = checkedId;
        if (type == 0)//余额
        {
            pageRMBNum = 1;
            getRMBTransactionDetail();
        } else if (type == 1)//帮点
        {
            pageNum = 1;
            getPointTransactionDetail();
        } else if (type == 2)//代金券
        {
            pageCouponNum = 1;
            getCashCouponsDetail();
        }
    }

    /**
     * 获取人民币交易明细
     */
    private void getRMBTransactionDetail()
    {
        // Null means the previous response reported no next page, so no request is sent.
        if (pageRMBNum != null)
        {
            tv_empty.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            params.put("page", pageRMBNum);
            // Request code 4 (GET_TRANS_DETAIL + 0) marks this as the balance tab's page.
            HttpClients.getInstance(this).getRMBTransactionDetail(params, new JSONHttpResponseHandler<TransactionEntity>(this, TransactionEntity.class, GET_TRANS_DETAIL));
        } else
        {
            pcfl_refresh.refreshComplete();
            PromptManager.showToast(this, getString(R.string.non_more));
        }
    }

    /**
     * 获取帮点交易明细
     */
    private void getPointTransactionDetail()
    {
        if (pageNum != null)
        {
            tv_empty.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            params.put("page", pageNum);
            // Request code 5 marks a points page; pageNum is this tab's counter.
            HttpClients.getInstance(this).getPointTransactionDetail(params, new JSONHttpResponseHandler<TransactionEntity>(this, TransactionEntity.class, GET_TRANS_DETAIL + 1));
        } else
        {
            pcfl_refresh.refreshComplete();
            PromptManager.showToast(this, getString(R.string.non_more));
        }
    }

    /**
     * 获取代金券交易明细
     */
    private void getCashCouponsDetail()
    {
        if (pageCouponNum != null)
        {
            tv_empty.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            params.put("page", pageCouponNum);
            // Request code 6 marks a voucher page.
            HttpClients.getInstance(this).getCashCouponsDetail(params, new JSONHttpResponseHandler<TransactionEntity>(this, TransactionEntity.class, GET_TRANS_DETAIL + 2));
        } else
        {
            pcfl_refresh.refreshComplete();
            PromptManager.showToast(this, getString(R.string.non_more));
        }
    }

    /**
     * 获取银行卡列表
     */
    private void getBankCardNumberList()
    {
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        // Only the first page of cards is requested; it is enough to tell whether any card exists
        // and to supply the list to the withdraw screen.
        params.add("page", "1");
        HttpClients.getInstance(this).getBankCardNumberList(params, new JSONHttpResponseHandler<CardEntity>(this, CardEntity.class, GET_BACKCARDLIST_CODE));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean)
    {
        super.onSuccess(what, status, responeString, bean);
        if (what == GET_BACKCARDLIST_CODE)
        {
            if (!TextUtils.isEmpty(responeString))
            {
                CardEntity entity = (CardEntity) bean;
                List<CardBean> mCardList = entity.results;
                // A total count of 0 opens the bind-card dialog. A nonzero count with a null or
                // empty result list does nothing.
                if (entity.count == 0)
                {
                    MyBankDialog dialog = new MyBankDialog(this);
                    dialog.setmOnClickListener(this);
                    dialog.show();
                } else if (mCardList != null && mCardList.size() > 0)
                {
                    Bundle bundle = new Bundle();
                    // The cards and the last known balance go to the withdraw screen in the
                    // bundle.
                    bundle.putSerializable("cards", (Serializable) mCardList);
                    bundle.putDouble("balance", balance);
                    changeView(WithdrawActivity.class, bundle);
                }
            }
        }else if (what == GET_FUND_DETAIL){
            MoneyBean moneyBean= (MoneyBean) bean;
            balance=moneyBean.fundBalance;
            // The number is turned into a string before addComma. Balance and vouchers get a "￥"
            // prefix; points do not.
            tv_balance_num.setText("￥" + StringUtil.addComma(""+moneyBean.fundBalance));
            tv_point_num.setText(StringUtil.addComma(""+moneyBean.pointFundBalance));
            tv_dollar_num.setText("￥" + StringUtil.addComma(""+moneyBean.cashCouponFundBalance));
        }
        else if (what == GET_TRANS_DETAIL + type)
        {
            // Transaction list pages carry their tab's request code. A page requested for a tab
            // other than the selected one is ignored.
            TransactionEntity entity = (TransactionEntity) bean;
            // The counter still holds the page that was requested, so 1 means a first page. For
            // example, refresh sets pageRMBNum to 1; the response clears the list, appends its
            // rows and stores next, say 2. The next load-more requests page 2, and that response
            // appends without clearing.
            if (type == 0)
            {
                if (pageRMBNum != null && pageRMBNum == 1)
                {
                    mList.clear();
                }
                pageRMBNum = entity.next;
            } else if (type == 1)
            {
                if (pageNum != null && pageNum == 1)
                {
                    mList.clear();
                }
                pageNum = entity.next;
            } else if (type == 2)
            {
                if (pageCouponNum != null && pageCouponNum == 1)
                {
                    mList.clear();
                }
                pageCouponNum = entity.next;
            }
            // With no results the empty message is shown and the adapter is still notified, so a
            // cleared list shows as empty.
            if (entity.count > 0)
            {
                mList.addAll(entity.results);
                tv_empty.setVisibility(View.GONE);
            } else
            {
                tv_empty.setVisibility(View.VISIBLE);
            }
            mAdatepr.notifyDataSetChanged();
            pcfl_refresh.refreshComplete();
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex)
    {
        super.onFail(what, status, responeString, ex);
        // Handles failures for every request code. Existing rows stay; the empty message appears
        // only if there are none.
        if (mList != null && mList.size() > 0)
        {
            tv_empty.setVisibility(View.GONE);
        }else{
            tv_empty.setVisibility(View.VISIBLE);
        }
        pcfl_refresh.refreshComplete();
    }

}
