/*
 * Lists service standards page by page with pull-to-refresh and load-more, filtered by a tag row
 * and by a separate filter screen. The current filter lives in mParameterBean, which holds the
 * tags and the selected tag position, plus the type string. Any filter change resets pageNum to 1
 * and calls getStandardList, which posts the request whose result comes back to onSuccess or
 * onFail under GET_LIST_CODE. onSuccess replaces the list on page 1, appends on later pages and
 * stores the server's next page in pageNum. Tapping a row opens the detail screen, and the
 * adapter's click callback opens the owner's shop page.
 */
package com.elsatro.service.ui.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fyales.tagcloud.library.TagBaseAdapter;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.elsatro.service.R;
import com.elsatro.service.adapter.StandardListAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.entity.StandardEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.service.shop.ShopHomeActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceStandardActivity extends ElsaTroBaseActivity implements AdapterView.OnItemClickListener, StandardListAdapter.AdapterClickListener {

    private TextView btn_rightmenu;

    private PtrClassicFrameLayout ptl_layout;
    private ListView lv_standard;
    private StandardListAdapter mAdapter;
    private List<StandardBean> mList;

    private TagCloudLayout tc_type;
    private List<String> mType;
    private TextView tv_empty;

    /**
     * Tags the list request so onSuccess can tell its response apart from others delivered to the
     * same callback.
     */
    private final int GET_LIST_CODE = 1;
    private final int REQUEST_CODE_FILTER = 2;
    private ParameterBean mParameterBean;
    private String type;
    private TagBaseAdapter typeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_standard);
        setTitle("服务标准");
        setRightIcon(R.mipmap.index_screen_0);

        initView();

    }

    private void initView() {
        mParameterBean = new ParameterBean();

        tv_empty = (TextView) findViewById(R.id.tv_empty);
        btn_rightmenu = (TextView) findViewById(R.id.btn_rightmenu);

        tc_type = (TagCloudLayout) findViewById(R.id.tc_type);

        mType = Arrays.asList(getResources().getStringArray(R.array.tag_standard));


        typeAdapter = new TagBaseAdapter(this, mType);
        // Five tags per row: screen width minus 4 gaps of 8dp and 2 margins of 16dp
        int widthTime = (DensityUtil.getWidth(this) - DensityUtil.dip2px(this, 8) * 4 - DensityUtil.dip2px(this, 16) * 2) / 5;
        // On a 1080 px wide screen at density 3, 8dp is 24 px and 16dp is 48 px, so (1080 - 96 -
        // 96) / 5 gives 177 px per tag after integer division.
        typeAdapter.setWidth(widthTime);
        tc_type.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Tapping the selected tag again clears the selection, stored as -1; tapping
                // another tag selects it.
                if (mParameterBean.mFreePostion == position) {
                    mParameterBean.mFreePostion = -1;
                } else {
                    mParameterBean.mFreePostion = position;
                }
                typeAdapter.setPostion(mParameterBean.mFreePostion);

                // With no selection the type is the fifth entry of the tag array. Position 2
                // instead sends the city cached under "CACHECITY", and other positions send the
                // tag's own text.
                if (mParameterBean.mFreePostion == -1) {
                    type = mType.get(4);
                } else if (position == 2) {
                    type = ACache.get(ServiceStandardActivity.this).getAsString("CACHECITY");
                } else {
                    type = mType.get(position);
                }
                pageNum = 1;
                getStandardList();
            }
        });
        tc_type.setAdapter(typeAdapter);
        ptl_layout = (PtrClassicFrameLayout) findViewById(R.id.ptl_layout);
        ptl_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load-more closes the footer at once and requests the page stored in pageNum by
                // the last response; getStandardList turns a null pageNum into a toast.
                frame.refreshComplete();
                getStandardList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 1;
                getStandardList();
            }
        });
        lv_standard = (ListView) findViewById(R.id.lv_standard);
        mList = new ArrayList<StandardBean>();
        mAdapter = new StandardListAdapter(this, mList);
        mAdapter.setAdapterClickListener(this);
        lv_standard.setAdapter(mAdapter);

        lv_standard.setOnItemClickListener(this);
        btn_rightmenu.setOnClickListener(this);

        getStandardList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the tag highlight from mParameterBean, which the filter screen's result may
        // have replaced.
        typeAdapter.setPostion(mParameterBean.mFreePostion);
        if (!ptl_layout.isAutoRefresh()) {
            ptl_layout.refreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_rightmenu: {
                Bundle bundle = new Bundle();
                // The filter screen receives the current parameters and returns an edited copy
                // under the same key, read back in onActivityResult.
                bundle.putSerializable("ParameterBean", mParameterBean);
                changeViewForResult(StandardFilterActivity.class, bundle, REQUEST_CODE_FILTER);
            }
            break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(StandardBean.KEY, mList.get(position));
        changeView(ServiceStandardDetailActivity.class, bundle);
    }

    @Override
    public void click(int position) {
        Bundle bundle = new Bundle();
        // Opens the shop page of the standard's owner, passing its userId under "id".
        bundle.putString("id", mList.get(position).userId);
        changeView(ShopHomeActivity.class, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results are ignored. On a filter result the tags come from the
        // returned bean, while the tag-row type stays as it was.
        if (resultCode == Activity.RESULT_OK && null != data) {
            if (requestCode == REQUEST_CODE_FILTER) {
                mParameterBean = (ParameterBean) data.getSerializableExtra("ParameterBean");
                pageNum = 1;
                getStandardList();

            }
        }
    }

    private void getStandardList() {
        // pageNum becomes null once the server reports no next page
        if (pageNum != null) {
            tv_empty.setVisibility(View.GONE);

            // tag is always sent and page is the current pageNum; type is added only when a
            // tag-row choice has set it.
            RequestParams params = new RequestParams();
            params.add("tag", mParameterBean.tags);
            params.add("page", "" + pageNum);
            if (!TextUtils.isEmpty(type)) {
                params.add("type", type);


            }
            // The handler parses the body as StandardEntity and is given this activity and
            // GET_LIST_CODE, the code onSuccess checks.
            HttpClients.getInstance(this).getStandardList(params, new JSONHttpResponseHandler<BaseBean>(ServiceStandardActivity.this, StandardEntity.class, GET_LIST_CODE));
        } else {
            PromptManager.showToast(this, "已经没有数据了");
            ptl_layout.refreshComplete();
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == GET_LIST_CODE) {
            // Only the first page clears the list, so refresh and filter changes replace the rows
            // while load-more appends. For example, page 1 returns next 2, a pull-up then requests
            // page 2, and a response with next null ends paging.
            if (pageNum != null && pageNum == 1) {
                mList.clear();
            }
            StandardEntity entity = (StandardEntity) bean;
            pageNum = entity.next;
            if (entity.count > 0) {
                mList.addAll(entity.results);
                tv_empty.setVisibility(View.GONE);
            } else {
                tv_empty.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();
            ptl_layout.refreshComplete();
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // The empty view appears only if nothing is listed yet, so a failed load-more keeps the
        // existing rows visible.
        if (mList == null || mList.size() <= 0) {
            tv_empty.setVisibility(View.VISIBLE);
        } else {
            tv_empty.setVisibility(View.GONE);
        }
        ptl_layout.refreshComplete();
    }
}
