/*
 * Shows the user's income records in a grouped list whose groups stay open, with the total income
 * above it, loaded page by page through pull-to-refresh. Pulling down resets pageNum to 1 and
 * reloads. Pulling up requests whatever page the previous response named as next. Each response
 * replaces or extends incomeBeanList, which the adapter reads, and updates pageNum and the total.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.InComeExpanAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.Money;
import com.elsatro.service.bean.MoneyEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class IncomeActivity extends ElsaTroBaseActivity {

    /**
     * Request code checked in onSuccess.
     */
    private final int INCOME = 0x01;
    private ExpandableListView elv_listview;
    private List<Money> incomeBeanList;
    private InComeExpanAdapter mAdapter;
    private PtrClassicFrameLayout ptl_layout;
    private TextView tv_income;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        setTitle("收益");
        incomeBeanList = new ArrayList<>();
        tv_income = findViewById(R.id.tv_income);
        elv_listview = findViewById(R.id.elv_listview);
        ptl_layout = findViewById(R.id.pf_layout);
        // Removes the expand arrow. Together with the group-click handler below, this keeps groups
        // open.
        elv_listview.setGroupIndicator(null);
        mAdapter = new InComeExpanAdapter(this, incomeBeanList);
        elv_listview.setAdapter(mAdapter);
        ptl_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The load-more indicator is closed at once, and the request then runs without it.
                frame.refreshComplete();
                getIncome();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 1;
                getIncome();
            }
        });
        // Posted so the first automatic refresh starts once the layout is attached. That refresh
        // goes through onRefreshBegin, which loads page 1.
        ptl_layout.post(new Runnable() {
            @Override
            public void run() {
                ptl_layout.autoRefresh();
            }
        });
        elv_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming every group click stops users from collapsing groups.
                return true;
            }
        });
    }

    private void getIncome() {
        // A null pageNum means the last response named no next page. In that case only a toast is
        // shown and no request is sent.
        if (pageNum != null) {
            RequestParams params = new RequestParams();
            params.put("page", pageNum);
            HttpClients.getInstance(IncomeActivity.this).recommendincome(params, new JSONHttpResponseHandler<>(IncomeActivity.this, MoneyEntity.class, INCOME));
        } else {
            PromptManager.showToast(IncomeActivity.this, "没有更多数据");
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == INCOME) {
            MoneyEntity entity = (MoneyEntity) bean;
            if (entity != null) {
                // Page 1 replaces the list and any later page appends to it. For example, after
                // pages 1 and 2 of 10 items each, a refresh back to page 1 leaves 10 items.
                if (pageNum != null && pageNum == 1) {
                    incomeBeanList.clear();
                }
                incomeBeanList.addAll(entity.results);
                // Expands every group loaded so far, including the appended ones.
                for (int i = 0; i < incomeBeanList.size(); i++) {
                    elv_listview.expandGroup(i);
                }
                mAdapter.notifyDataSetChanged();
                // The next value from the response becomes the page for the following load. When
                // it is null, the check in getIncome stops further loads.
                pageNum = entity.next;
                tv_income.setText("" + entity.incomeMoney);
            }
        }
        // Called on every success, including other codes and a null entity, so the pull indicator
        // is not left open. onFail does the same.
        ptl_layout.refreshComplete();
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        ptl_layout.refreshComplete();
    }

}
