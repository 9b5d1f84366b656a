/*
 * Shows a paged list of conversations that is filled by pull-to-refresh and load-more on a
 * PtrClassicFrameLayout. Both gestures call getMessage, which requests the current pageNum from
 * the server. onSuccess either replaces the list (page 1) or appends to it, and then stores the
 * server's next page number. Tapping a row opens ChattingActivity for a result, and on RESULT_OK
 * that row's unread count is reset.
 */
package com.elsatro.service.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.MessageUserAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.UserMessageBean;
import com.elsatro.service.bean.entity.UserMessageEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui2.view.ChattingActivity;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName MessageActivity
 * @Description 消息列表界面
 */
public class MessageActivity extends ElsaTroBaseActivity implements AdapterView.OnItemClickListener {
    private MessageUserAdapter mAdapter;
    private List<UserMessageBean> mList;
    private ListView lv_data;
    private PtrClassicFrameLayout pcfl_refresh;
    /**
     * Index of the row last opened in the chat screen. -1 means no row has been opened yet.
     */
    private int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mList = new ArrayList<>();
        setTitle("消息");
        initView();
    }

    private void initView() {
        pcfl_refresh = (PtrClassicFrameLayout) findViewById(R.id.pcfl_refresh);
        lv_data = (ListView) findViewById(R.id.lv_data);
        mAdapter = new MessageUserAdapter(this, mList);
        lv_data.setAdapter(mAdapter);
        lv_data.setOnItemClickListener(this);
        pcfl_refresh.setPtrHandler(new PtrDefaultHandler2() {


            @Override
            public void onLoadMoreBegin(PtrFrameLayout ptrFrameLayout) {
                getMessage();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // A refresh starts again from page 1, so onSuccess clears the old rows before
                // adding the new ones.
                pageNum = 1;
                getMessage();
            }
        });

        // Posted so that autoRefresh runs after the layout is attached, and the first page loads
        // through the normal refresh path.
        pcfl_refresh.post(new Runnable() {
            @Override
            public void run() {
                pcfl_refresh.autoRefresh();
            }
        });
    }

    private void getMessage() {
        // A null pageNum means the last response had no next page. In that case the spinner is
        // stopped and a "no more" toast is shown, and nothing is requested.
        if (pageNum != null) {
            RequestParams params = new RequestParams();
            params.put("page", pageNum);
            HttpClients.getInstance(this).getMessageTotal(params, new JSONHttpResponseHandler<UserMessageEntity>(this, UserMessageEntity.class));
        } else {
            pcfl_refresh.refreshComplete();
            PromptManager.showToast(this, getResources().getString(R.string.non_more));
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        pcfl_refresh.refreshComplete();
        UserMessageEntity entity = (UserMessageEntity) bean;
        if (entity != null) {
            // Page 1 replaces the list and later pages append to it. For example, a refresh
            // returns next = 2, so the next load-more appends page 2.
            if (pageNum != null && pageNum == 1) {
                mList.clear();
            }
            mList.addAll(entity.results);
            mAdapter.notifyDataSetChanged();
            // The server's next value drives paging. When it is null, further load-more gestures
            // only show the toast.
            pageNum = entity.next;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        currentPosition = position;
        UserMessageBean messageBean = mList.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userBean", messageBean);
        changeViewForResult(ChattingActivity.class, bundle, 200);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from request 200 after a tap clears the badge. Setting msgCount
        // to 0 and notifying the adapter redraws that row.
        if (requestCode == 200 && RESULT_OK == resultCode && currentPosition != -1) {
            mList.get(currentPosition).msgCount = 0;
            mAdapter.notifyDataSetChanged();
        }
    }
}
