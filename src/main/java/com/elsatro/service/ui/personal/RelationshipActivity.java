/*
 * Shows the user's relationships: one recommender card at the top and a paged, pull-to-refresh
 * list of recommended users below it. Loading is chained. onCreate asks for the recommender first,
 * and both the success path and the failure path of that request then start the list request, so
 * the list is fetched after the recommender reply. Replies come back through onSuccess and onFail,
 * which tell them apart by request code. Paging state lives in pageNum, and each list reply
 * replaces it with the server's next page value.
 */
package com.elsatro.service.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.RelationshipListAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.RecommendBean;
import com.elsatro.service.bean.entity.RecommendEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.ListviewUtils;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 关系Activity
 */
public class RelationshipActivity extends ElsaTroBaseActivity {
    private FrameLayout layout_list;
    private RelativeLayout layout_recommend;
    private ListView list_data;

    private PtrClassicFrameLayout ptl_layout;
    private RelationshipListAdapter mAdapter;
    private List<RecommendBean> mList;
    private TextView tv_name, tv_role, tv_time,tv_title_one,tv_title_two;
    /**
     * Request codes given to each JSONHttpResponseHandler and handed back as the what argument, so
     * onSuccess and onFail can tell the list reply from the recommender reply.
     */
    private final int GET_RECOMMEND_CODE = 1;
    private final int GET_RECOMMENDPARENT_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relationship);
        setTitle("关系");
        isHiddenRightView(true);
        initView();
        getRelationshipParent();
    }

    private void initView() {
        layout_list = (FrameLayout) findViewById(R.id.layout_list);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_role = (TextView) findViewById(R.id.tv_role);
        tv_time = (TextView) findViewById(R.id.tv_time);
        layout_recommend = (RelativeLayout) findViewById(R.id.layout_recommend);
        tv_title_one=(TextView) findViewById(R.id.tv_title_one);
        tv_title_two=(TextView) findViewById(R.id.tv_title_two);
        ptl_layout = (PtrClassicFrameLayout) findViewById(R.id.ptl_layout);
        ptl_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to page 1 makes the next list reply clear mList instead of appending
                // to it.
                pageNum = 1;
                getRelationshipList();

            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load-more reuses the current pageNum, which the last reply set to the server's
                // next value; when that value was null, getRelationshipList only shows a toast.
                frame.refreshComplete();
                getRelationshipList();

            }
        });
        mList = new ArrayList<>();
        list_data = (ListView) findViewById(R.id.list_data);
        mAdapter = new RelationshipListAdapter(this, mList);
        list_data.setAdapter(mAdapter);
        // 查看推荐的用户的基本资料
        list_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes mList directly, so the adapter must show its rows in mList
                // order for the right userId to be passed on.
                bundle.putString("userId", mList.get(position).id);
                changeView(UserBaseInfoActivity.class, bundle);
            }
        });
        ListviewUtils.setEmpView(this,list_data,R.mipmap.relation);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void getRelationshipList() {
        // A null pageNum means the last reply gave no next page, so no request is sent.
        if (pageNum != null) {
            RequestParams params = new RequestParams();
            params.add("page", String.valueOf(pageNum));
            HttpClients.getInstance(this).getRelationship(params, new JSONHttpResponseHandler<RecommendEntity>(this, RecommendEntity.class, GET_RECOMMEND_CODE));
        } else {
            PromptManager.showToast(this, "没有更多数据");
        }

    }
    private  void getRelationshipParent()
    {
        RequestParams params = new RequestParams();
        HttpClients.getInstance(this).getRelationParent(params, new JSONHttpResponseHandler<RecommendBean>(this, RecommendBean.class, GET_RECOMMENDPARENT_CODE));
    }

    @Override
    public void onSuccess(int what, int statusCode, String responeString, BaseBean response) {
        super.onSuccess(what, statusCode, responeString, response);
        switch (what) {
            case GET_RECOMMEND_CODE:
                RecommendEntity entity = (RecommendEntity) response;
                // Only a page-1 reply replaces the list and later pages append, e.g. after a
                // pull-down refresh the first reply drops the old rows before adding its results.
                if (pageNum != null && pageNum == 1) {
                    mList.clear();
                }
                // Stored before the result check, so even an empty page updates where the next
                // load-more starts.
                pageNum = entity.next;
                if(entity.results!=null&& entity.results.size()>0) {
                    tv_title_two.setVisibility(View.VISIBLE);
                    layout_list.setVisibility(View.VISIBLE);
                }else {
                    // An empty result hides the list section only while the recommender card is
                    // showing; otherwise the list section's visibility is left as it was.
                    if(layout_recommend.getVisibility()==View.VISIBLE) {
                        layout_list.setVisibility(View.GONE);
                    }
                }
                if (entity.results != null) {
                    mList.addAll(entity.results);
                }
                mAdapter.notifyDataSetChanged();
                ptl_layout.refreshComplete();
                break;
            case GET_RECOMMENDPARENT_CODE:
                // The card is filled only when the body is non-empty and the bean carries an id;
                // otherwise the card and its title keep their layout visibility.
                if(!TextUtils.isEmpty(responeString)) {
                    RecommendBean recommendBean = (RecommendBean) response;
                    if(!TextUtils.isEmpty(recommendBean.id)) {
                        tv_title_one.setVisibility(View.VISIBLE);
                        layout_recommend.setVisibility(View.VISIBLE);
                        tv_name.setText(recommendBean.name);
                        tv_role.setText(recommendBean.getRoleInfo());
                        tv_time.setText(DateUtil.longToString(recommendBean.createTime, "yyyy-MM-dd HH:mm:ss"));
                    }
                }
                // The list is requested after every successful recommender reply, whether or not a
                // recommender was found.
                getRelationshipList();
                break;
        }
    }

    @Override
    public void onFail(int what, int statusCode, String responeString, AppException exception) {
        super.onFail(what, statusCode, responeString, exception);
            // refreshComplete runs for either request so the pull indicator does not stay open
            // after a failure, and a failed recommender request still goes on to load the list.
            ptl_layout.refreshComplete();
            if (what == GET_RECOMMENDPARENT_CODE) {
                getRelationshipList();
            }

    }
}
