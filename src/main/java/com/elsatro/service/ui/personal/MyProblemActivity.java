/*
 * Lists question-and-answer entries in two tabs, paging them with pull-to-refresh and load-more.
 * Tab changes and refreshes reset the inherited pageNum to 1, clear the rows and call getData.
 * onSuccess stores the reply's next page in pageNum and appends the results. Row actions come from
 * QuestionsAnswersAdapter: delete removes the row once its request succeeds, and change opens
 * AnswerDetailActivity and removes the row when it returns RESULT_OK. Both actions record the row
 * index in delPos.
 */
package com.elsatro.service.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elsatro.service.R;
import com.elsatro.service.adapter.QuestionsAnswersAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.entity.RequirementEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MyProblemActivity extends ElsaTroBaseActivity implements QuestionsAnswersAdapter.DeleteAnswersListener {
    /**
     * Fixed code for delete replies. listRequestCode starts one above it and only grows, so list
     * and delete replies never share a code.
     */
    private int DELETE_ANSWERS_REQEUST_CODE = 18;
    /** List requests are sent with this code, so only responses for the current tab reach the list. */
    private int listRequestCode = DELETE_ANSWERS_REQEUST_CODE + 1;
    private ListView lv_data;
    private List<RequirementBean> list_data = new ArrayList<RequirementBean>();
    private QuestionsAnswersAdapter mAdapter;
    private PtrClassicFrameLayout pcfl_refresh;
    /**
     * flag is always sent as 0. type is 0 for the unconfirmed tab and 1 for the complete tab.
     */
    private int flag = 0;
    private int type = 0;
    private RadioGroup radio_group;
    /**
     * Row index from the last delete or change action; it is -1 until the first action and is
     * never reset, so each later reply or result acts on the most recently chosen row.
     */
    private int delPos = -1;
    private boolean isFinal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_problem);
        initView();
        pcfl_refresh.post(new Runnable() {

            @Override
            public void run() {
                pcfl_refresh.autoRefresh();
            }
        });
    }

    private void initView() {
        setTitle("我的问题");
        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        lv_data = (ListView) findViewById(R.id.lv_data);
        pcfl_refresh = (PtrClassicFrameLayout) findViewById(R.id.pcfl_refresh);
        mAdapter = new QuestionsAnswersAdapter(this, list_data);
        mAdapter.setDeleteAnswersListener(this);
        lv_data.setAdapter(mAdapter);
        ((RadioButton) radio_group.getChildAt(0)).setChecked(true);
        pcfl_refresh.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Unlike a tab change, a refresh keeps listRequestCode, so a reply already in
                // flight for this tab is still accepted.
                pageNum = 1;
                list_data.clear();
                mAdapter.notifyDataSetChanged();
                getData();
            }
        });
        // The first button is checked before this listener is set, so the first load comes from
        // the posted autoRefresh alone.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_unconfirmed) {
                    type = 0;
                    isFinal = false;
                } else if (checkedId == R.id.rb_complete) {
                    type = 1;
                    isFinal = true;
                }
                // Example: the first tab requests with code 19, and switching makes it 20. A late
                // reply carrying 19 then matches neither branch of onSuccess and cannot fill the
                // new tab.
                listRequestCode++;
                pageNum = 1;
                list_data.clear();
                mAdapter.notifyDataSetChanged();
                getData();
            }
        });
    }

    private void getData() {
        // pageNum is null after a reply had no next page. Load-more then only stops the spinner
        // and shows a toast.
        if (pageNum != null) {
            RequestParams params = new RequestParams();
            params.add("flag", flag + "");
            params.add("type", type + "");
            params.add("page", pageNum + "");
            HttpClients.getInstance(this).getWenDaList(params,
                    new JSONHttpResponseHandler<>(this, RequirementEntity.class, listRequestCode));
        } else {
            pcfl_refresh.refreshComplete();
            PromptManager.showToast(getApplicationContext(), "数据已经没有了");
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == DELETE_ANSWERS_REQEUST_CODE) {
            SimpleHUD.dismiss();
            // The index is used as recorded by deleteAnswers, so it refers to the row list as it
            // stood when the delete began.
            if (delPos != -1) {
                list_data.remove(delPos);
            }
            mAdapter.notifyDataSetChanged();
        } else if (what == listRequestCode) {
            pcfl_refresh.refreshComplete();
            LogUtils.info("smarhit", "问答=" + responeString);
            RequirementEntity entity = (RequirementEntity) bean;
            // A null next makes the following load-more stop without a request.
            pageNum = entity.next;
            list_data.addAll(entity.results);
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        pcfl_refresh.refreshComplete();

    }

    @Override
    public void deleteAnswers(RequirementBean bean, int position) {
        this.delPos = position;
        // 删除需求
        RequestParams params = new RequestParams();
        params.add("id", bean.id);
        SimpleHUD.showLoadingMessage(this, true);
        HttpClients.getInstance(this).deleteWenDaInfo(
                params,
                new JSONHttpResponseHandler<>(this, BaseBean.class, DELETE_ANSWERS_REQEUST_CODE));
    }

    @Override
    public void changeAnswers(RequirementBean bean, int position) {
        this.delPos = position;
        Bundle bundle = new Bundle();
        bundle.putSerializable("RequirementBean", bean);
        bundle.putBoolean("isFinal", isFinal);
        // onActivityResult matches request code 200. The row's msgStatus is set and redrawn now,
        // before the detail screen returns.
        changeViewForResult(AnswerDetailActivity.class, bundle, 200);
        bean.msgStatus = true;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes leave the rows unchanged.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (delPos != -1) {
                list_data.remove(delPos);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
