/*
 * Shows a submitted role application that is waiting for review: its role, its time, the amount
 * paid and the list of review records. The two requests run in a chain: getPayPrice starts in
 * onCreate, and its success triggers getRoleCheckList. Each failure shows the error view with a
 * retry that repeats only the request that failed. finish also asks AppManager to close every
 * screen of the application flow, so leaving here ends the whole flow.
 */
package com.elsatro.service.ui2.updatarole;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.RoleCheckAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.TransactionBean;
import com.elsatro.service.bean.entity.OrderEntity;
import com.elsatro.service.bean.entity.TransactionEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.DateUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 待审核
 */
public class PendingReviewActivity extends ElsaTroBaseActivity {

    /**
     * Request codes used by onSuccess and onFail to tell the price reply from the check-list
     * reply.
     */
    private final int PRICE = 1;
    private final int CHECKLIST = 2;

    private TextView btn_leftmenu;
    private TextView tv_apply_role;
    private TextView tv_apply_time;
    private TextView tv_apply_price;
    private TextView tv_go;

    private LinearLayout layout_content;

    private OrderBean requestParaBean;

    /**
     * Backing list shared with mAdapter; replies are appended to it and the adapter is then
     * notified.
     */
    private List<OrderBean> orderlist;
    private RoleCheckAdapter mAdapter;
    private ListView lv_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_review);
        orderlist = new ArrayList<>();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            requestParaBean = (OrderBean) bundle.getSerializable("orderBean");
        }
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        tv_apply_role = (TextView) findViewById(R.id.tv_apply_role);
        tv_apply_time = (TextView) findViewById(R.id.tv_apply_time);

        tv_apply_price = (TextView) findViewById(R.id.tv_apply_price);
        tv_go = (TextView) findViewById(R.id.tv_go);
        lv_check = (ListView) findViewById(R.id.lv_check);
        mAdapter = new RoleCheckAdapter(this, orderlist);
        lv_check.setAdapter(mAdapter);

        btn_leftmenu.setOnClickListener(this);
        tv_go.setOnClickListener(this);
        // The load helper is attached to layout_content; onFail later uses showError to place the
        // retry view there.
        setLoadViewHelper(layout_content);

        showData();

        getPayPrice();
        setStatusBarTint(this, Color.parseColor("#80090d"));
    }

    private void showData() {
        // Needs requestParaBean from the "bundle" extra; its id is also sent by both requests.
        tv_apply_role.setText(requestParaBean.getRole());
        // A createTime of 0 means no time was recorded on the order, so the current time is shown
        // instead.
        if (requestParaBean.createTime != 0) {
            tv_apply_time.setText(DateUtil.longToString(requestParaBean.createTime, "yyyy-MM-dd HH:mm"));
        } else {

            tv_apply_time.setText(DateUtil.DateToString(new Date(), "yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
            case R.id.tv_go:
                finish();
                break;
        }
    }


    @Override
    public void finish() {
        super.finish();
        AppManager.getAppManager().finishActivity(ChooseRoleActivity.class);
        AppManager.getAppManager().finishActivity(ConfrimPhoneActivity.class);
        AppManager.getAppManager().finishActivity(FillBankActivity.class);
        AppManager.getAppManager().finishActivity(FillNameActivity.class);
        AppManager.getAppManager().finishActivity(WhereActivity.class);
        AppManager.getAppManager().finishActivity(HandIdActivity.class);
        AppManager.getAppManager().finishActivity(LiaoJIeWeActivity.class);
        AppManager.getAppManager().finishActivity(RolePayActivity.class);

    }

    private void getPayPrice() {
        RequestParams params = new RequestParams();
        params.add("id", requestParaBean.id);
        HttpClients.getInstance(this)
                .getCheckPayPrice(params, new JSONHttpResponseHandler<>(this, TransactionEntity.class, PRICE));

    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == PRICE) {
            TransactionEntity transactionEntity = (TransactionEntity) bean;
            List<TransactionBean> list = transactionEntity.results;
            // Later entries overwrite earlier ones, so the last entry with refType 0 or 1 sets the
            // text. An amount of -100 with refType 0 is shown as its absolute value followed by 元,
            // and refType 1 uses 点 instead. Other refTypes are skipped.
            String price = "0元";
            if (list != null) {
                for (TransactionBean transactionBean : list) {
                    if (transactionBean.refType == 0) {
                        price = Math.abs(transactionBean.amount) + "元";
                    } else if (transactionBean.refType == 1) {
                        price = Math.abs(transactionBean.amount) + "点";
                    }
                }
                // When results is null the price text is left as it is, and the 0元 default is not
                // shown.
                tv_apply_price.setText(price);
            }
            // The check list is requested whether or not a price was found, and only after the
            // price reply arrives.
            getRoleCheckList();
        } else if (what == CHECKLIST) {
            OrderEntity orderEntity = (OrderEntity) bean;
            // The review records are appended without clearing the list first.
            if (orderEntity != null) {
                orderlist.addAll(orderEntity.results);
                mAdapter.notifyDataSetChanged();
            }

        }


    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // Each retry repeats only the failed request: a price retry goes on to the check list
        // again once it succeeds.
        if (what == PRICE) {
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPayPrice();
                }
            });
        } else if (what == CHECKLIST) {
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRoleCheckList();
                }
            });

        }
    }

    /**
     * Requests the review records of the same application id; the reply arrives in onSuccess under
     * CHECKLIST.
     */
    private void getRoleCheckList() {
        RequestParams params = new RequestParams();
        params.add("id", requestParaBean.id);
        HttpClients.getInstance(this)
                .getRoleCheckList(params, new JSONHttpResponseHandler<>(this, OrderEntity.class, CHECKLIST));

    }
}
