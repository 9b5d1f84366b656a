/*
 * Paged list of balance or point transactions, picked by a "type" value in the launch bundle.
 * Pull-to-refresh sets pageNum to 1, clears the shared list and requests the first page. Load-more
 * requests whatever page pageNum holds. Each reply appends its results and stores the server's
 * next page number in pageNum; a null pageNum means there are no more pages.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.TransactionDetailsAdatper;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.TransactionBean;
import com.elsatro.service.bean.entity.TransactionEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class TransactionDetailsActivity extends ElsaTroBaseActivity {

    private TextView tv_empty;
    private ListView lv_trans;

    private TransactionDetailsAdatper mAdatepr;
    private List<TransactionBean> mList = new ArrayList<>();

    private PtrClassicFrameLayout pcfl_refresh;

    // 0 余额 1 帮点
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_transaction);
        // The launch intent must carry a Bundle extra named "bundle"; a missing "type" inside it
        // reads as 0, which means balance.
        type = getIntent().getBundleExtra("bundle").getInt("type");

        initView();
    }

    private void initView() {
        // A type other than 0 or 1 sets no title, and the loaders below treat any non-zero type as
        // points.
        if (type == 0)
            setTitle("余额明细");
        else if (type == 1)
            setTitle("帮点明细");


        tv_empty = (TextView) findViewById(R.id.tv_empty);
        lv_trans = (ListView) findViewById(R.id.lv_trans);

        pcfl_refresh = (PtrClassicFrameLayout) findViewById(R.id.pcfl_refresh);
        pcfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The load-more indicator is closed at once, and then the page at pageNum is
                // requested.
                pcfl_refresh.refreshComplete();
                if (type == 0)
                    getRMBTransactionDetail();
                else
                    getPointTransactionDetail();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh restarts from page 1 and empties the list before the request, so the
                // results are not appended after the old rows.
                pageNum = 1;
                mList.clear();
                mAdatepr.notifyDataSetChanged();
                if (type == 0)
                    getRMBTransactionDetail();
                else
                    getPointTransactionDetail();

            }
        });

        // The adapter is built on mList itself, so appending to or clearing mList followed by
        // notifyDataSetChanged is what updates the rows.
        mAdatepr = new TransactionDetailsAdatper(this, mList);
        lv_trans.setAdapter(mAdatepr);

        // autoRefresh is posted instead of called directly, so it runs after initView returns,
        // when mAdatepr, which onRefreshBegin uses, has been assigned.
        pcfl_refresh.post(new Runnable() {
            @Override
            public void run() {
                pcfl_refresh.autoRefresh();
            }
        });


    }

    private void getRMBTransactionDetail() {

        // A null pageNum means the last reply had no next page, so no request is sent; the
        // indicator is closed and a "no more" toast is shown.
        if (pageNum != null) {
            tv_empty.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            params.put("page", pageNum);
            HttpClients.getInstance(this).getRMBTransactionDetail(params, new JSONHttpResponseHandler<>(this, TransactionEntity.class));
        } else {
            pcfl_refresh.refreshComplete();
            PromptManager.showToast(this, getString(R.string.non_more));
        }


    }

    private void getPointTransactionDetail() {
        if (pageNum != null) {
            tv_empty.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            params.put("page", pageNum);
            HttpClients.getInstance(this).getPointTransactionDetail(params, new JSONHttpResponseHandler<>(this, TransactionEntity.class));
        } else {
            pcfl_refresh.refreshComplete();
            PromptManager.showToast(this, getString(R.string.non_more));
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        TransactionEntity entity = (TransactionEntity) bean;
        // The next request will ask for entity.next; for example, a reply with next 3 makes the
        // following load-more fetch page 3, and a null next stops paging.
        pageNum = entity.next;
        // A count of 0 shows the empty text; a positive count appends the results after any rows
        // already loaded.
        if (entity.count > 0) {
            mList.addAll(entity.results);
            tv_empty.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.VISIBLE);
        }
        mAdatepr.notifyDataSetChanged();
        pcfl_refresh.refreshComplete();


    }
}
