/*
 * Shows the user's own answers in a pull-to-refresh list with two tabs (type 0 and type 1), loaded
 * page by page with flag 1. Refresh, load-more and tab changes all call getData. Its reply comes
 * back in onSuccess, where the request code tells a list page apart from a delete result. Deleting
 * or editing an answer first records its row in delPos. A delete success, or a RESULT_OK return
 * from AnswerDetailActivity, then removes that row from list_data, which the adapter shares.
 */
package com.elsatro.service.ui.personal;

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

/**
 * 我的回答列表页面
 */
public class AnswerListActivity extends ElsaTroBaseActivity implements QuestionsAnswersAdapter.DeleteAnswersListener {

    public static final String FROM_ACTIVITY_KEY = "fromactivity";

    private PtrClassicFrameLayout pcfl_refresh;

    private RadioGroup radio_group;

    private ListView lv_data;

    private QuestionsAnswersAdapter mAdapter;

    /**
     * Request code that marks delete responses in onSuccess. List requests are sent with
     * listRequestCode, so only responses for the current tab take the list branch.
     */
    private int  DELETE_ANSWERS_REQEUST_CODE = 18;

    /**
     * Starts at 19 and goes up on every tab change. A page that arrives after the user switched
     * tabs carries an older code, matches neither branch of onSuccess and is dropped.
     */
    private int listRequestCode = DELETE_ANSWERS_REQEUST_CODE + 1;

    /**
     * The adapter holds this same list, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<RequirementBean> list_data = new ArrayList<>();

    /**
     * flag and type are sent as request parameters; only type changes, set by the radio group.
     */
    private int flag = 1 ;//回答
    private int type = 0;//代采用

    /**
     * Follows type (true for type 1) and is passed to AnswerDetailActivity.
     */
    private boolean isFinal ;

    /**
     * -1 means no row is selected. deleteAnswers and changeAnswers set it, and the delete reply or
     * the detail screen's result reads it.
     */
    private int delPos = - 1;//删除or编辑的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_list);

        initView();

        // Posted to the view's message queue so it runs after onCreate has set up the views;
        // autoRefresh then calls onRefreshBegin, which loads page 1.
        pcfl_refresh.post(new Runnable() {
            @Override
            public void run() {
                pcfl_refresh.autoRefresh();
            }
        });
    }

    private void initView(){

        setTitle("我的回答");

        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        lv_data = (ListView) findViewById(R.id.lv_data);
        pcfl_refresh = (PtrClassicFrameLayout) findViewById(R.id.pcfl_refresh);
         mAdapter= new QuestionsAnswersAdapter(this,list_data);
        mAdapter.setDeleteAnswersListener(this);
        lv_data.setAdapter(mAdapter);

        ((RadioButton)radio_group.getChildAt(0)).setChecked(true);

        pcfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Page 1 is requested after the rows are emptied, so the reply replaces the list
                // rather than extending it.
                pageNum = 1;
                list_data.clear();
                mAdapter.notifyDataSetChanged();
                getData();
            }
        });

        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // rb_dai_adoption selects type 0; any other button selects type 1.
                if (checkedId == R.id.rb_dai_adoption) {
                    type = 0;
                    isFinal = false;
                }else {
                    type = 1;
                    isFinal = true;
                }
                listRequestCode++;
                pageNum = 1;
                list_data.clear();
                mAdapter.notifyDataSetChanged();
                getData();
            }
        });

    }

    /**
     * 获取问答列表
     */
    private void getData(){

        // pageNum becomes null once a reply reports no next page; then no request is sent, and the
        // refresh indicator is just closed with a toast.
        if(pageNum != null ) {
            RequestParams params = new RequestParams();
            params.add("flag", "" + flag);
            params.add("type", "" + type);
            params.add("page", "" + pageNum);

            HttpClients.getInstance(this).getWenDaList(params, new JSONHttpResponseHandler(this, RequirementEntity.class, listRequestCode));
        }else{
            pcfl_refresh.refreshComplete();
            PromptManager.showToast(getApplicationContext(),"数据已经没有了");
        }

    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);

        // Delete reply: only the row stored in delPos is removed; the list is not reloaded.
        if(what == DELETE_ANSWERS_REQEUST_CODE){

            SimpleHUD.dismiss();

            if(delPos != -1) {
                list_data.remove(delPos);
            }

            mAdapter.notifyDataSetChanged();

        }else if(what == listRequestCode){

            pcfl_refresh.refreshComplete();

            LogUtils.info("smarhit","问答="+responeString);
            RequirementEntity requirementExtity = (RequirementEntity) bean;

            // For example, a page-1 reply with next 2 makes the next load-more send page=2; a
            // reply with a null next makes getData stop requesting.
            pageNum = requirementExtity.next;

            list_data.addAll(requirementExtity.results);
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);

        // Only the refresh indicator is closed; list_data and delPos stay as they were.
        pcfl_refresh.refreshComplete();
    }

    @Override
    public void deleteAnswers(RequirementBean bean,int position) {

        delPos = position;

        RequestParams params = new RequestParams();
        params.add("id",bean.id);

        SimpleHUD.showLoadingMessage(this,true);
        HttpClients.getInstance(this).deleteWenDaInfo(params, new JSONHttpResponseHandler(this,BaseBean.class,DELETE_ANSWERS_REQEUST_CODE));

    }

    @Override
    public void changeAnswers(RequirementBean bean,int position) {

        // onActivityResult reads the same delPos, and request code 200 links the detail screen's
        // result back here.
        delPos = position;

        Bundle bundle = new Bundle();
        bundle.putSerializable("RequirementBean",bean);
        bundle.putBoolean("isFinal",isFinal);
        changeViewForResult(AnswerDetailActivity.class,bundle,200);


        // The row is marked through msgStatus on the shared bean and redrawn at once, before the
        // detail screen returns.
        bean.msgStatus = true;
        mAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from the detail screen removes the row whose position was stored when it was
        // opened.
        if(requestCode == 200 && resultCode == RESULT_OK){
            if(delPos != -1){
                list_data.remove(delPos);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
