/*
 * Paged list of the user's questions or answers, switched by a radio group. The chosen tab sets
 * flag, which is sent with each request and given to the adapter. Resume, refresh and tab switches
 * restart at page 1, and load-more continues from pageNum. Replies are accepted only when their
 * code matches listRequestCode.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elsatro.service.R;
import com.elsatro.service.adapter.QuestionAndAnwerAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.entity.RequirementEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class WithMeActivity extends ElsaTroBaseActivity implements AdapterView.OnItemClickListener {
    private List<RequirementBean> list_data = new ArrayList<>();
    private ListView list_view;
    private RadioGroup rg_group;
    private RadioButton rb_question, rb_anwer;
    private PtrClassicFrameLayout pf_layout;
    private QuestionAndAnwerAdapter mAdapter;
    /**
     * 0 for the question tab and 1 for the answer tab; it is sent as the "flag" parameter and also
     * decides the adapter's type.
     */
    private int flag = 0;
    /** List requests are sent with this code, so only responses for the current tab reach the list. */
    private int listRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_me);
        setTitle("我的问题");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current tab is reloaded from page 1 on every resume; the list is not cleared here,
        // because onSuccess clears it when a page-1 reply arrives, so rows are not duplicated.
        pageNum = 1;
        getReqeustList(flag);
    }

    private void initView() {
        pf_layout = (PtrClassicFrameLayout) findViewById(R.id.pf_layout);
        list_view = (ListView) findViewById(R.id.list_view);
        rb_question = (RadioButton) findViewById(R.id.rb_question);
        rb_anwer = (RadioButton) findViewById(R.id.rb_anwer);
        rg_group = (RadioGroup) findViewById(R.id.rg_group);

        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_question)
                    flag = 0;
                else if (checkedId == R.id.rb_anwer)
                    flag = 1;


                // Switching tabs resets to page 1 and empties the list, and the adapter is told
                // the new type. The previous tab's response still in flight is dropped.
                listRequestCode++;
                pageNum = 1;
                list_data.clear();
                getReqeustList(flag);
                mAdapter.setType(flag);
                mAdapter.notifyDataSetChanged();


            }
        });

        pf_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Requests the page stored from the last reply; when that was null, getReqeustList
                // only closes the indicator.
                getReqeustList(flag);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh clears the list before requesting page 1 so the old rows vanish at once.
                pageNum = 1;
                list_data.clear();
                mAdapter.notifyDataSetChanged();
                getReqeustList(flag);
            }
        });

        mAdapter = new QuestionAndAnwerAdapter(this, list_data);
        list_view.setAdapter(mAdapter);
        list_view.setOnItemClickListener(this);
    }

    private void getReqeustList(int flag) {
        if (pageNum != null) {
            RequestParams params = new RequestParams();
            params.add("flag", flag + "");
            params.add("page", pageNum + "");
            // The code is fixed when the request is sent. For example, a request sent as 1 is
            // followed by a tab switch that raises the code to 2, so its reply arrives with what 1
            // and is ignored.
            HttpClients.getInstance(this).getRequestList(params, new JSONHttpResponseHandler<RequirementEntity>(this, RequirementEntity.class, listRequestCode));
        } else {
            pf_layout.refreshComplete();
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // The indicator is closed for every reply, ignored ones included, so it cannot stay
        // spinning.
        pf_layout.refreshComplete();
        RequirementEntity entity = (RequirementEntity) bean;
        if (entity != null && what == listRequestCode) {
            // The null check comes before the comparison with 1, which unboxes pageNum, so a null
            // does not throw.
            if (pageNum != null && pageNum == 1) {
                list_data.clear();
            }
            // The stored next page drives load-more; a null next makes later load-more calls stop
            // without a request.
            pageNum = entity.next;
            list_data.addAll(entity.results);
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The adapter is built on list_data, so the position indexes it directly, and the clicked
        // bean is passed under "RequirementBean".
        bundle.putSerializable("RequirementBean", list_data.get(position));
        changeView(PublishRequirementsDetailActivity.class, bundle);
    }
}
