/*
 * Shows the main service list inside a fragment, loaded page by page with the coordinates saved in
 * the cached ConfigEntity. initView builds the list and issues the first request. Replies arrive
 * in onSuccess or onFail under GET_LIST_CODE, and onSuccess stores the next page in the inherited
 * pageNum, where null ends paging. isListLoading is set before each request and cleared on reply,
 * so repeated load-more gestures do not stack requests. Tapping the search bar opens
 * SearchActivity with a service-search flag.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.ServiceMainAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.bean.entity.ServiceEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ServiceMainListFragment extends ElsaTroBaseFragment implements AdapterView.OnItemClickListener {

    private LinearLayout layout_search;

    private ListView lv_service;

    private ServiceMainAdapter mAdapter;

    private TextView tv_search;

    private LinearLayout layout_content;

    private final int GET_LIST_CODE = 1;

    private PtrClassicFrameLayout ptl_layout;

    private List<ServiceBean> mList;

    private boolean isListLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused when the fragment's view is recreated,
        // so initView and the first request run only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_service_main_list, null);
            initView(rootView);
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        mList = new ArrayList<>();
        mAdapter = new ServiceMainAdapter(getActivity(), mList);
        layout_search = (LinearLayout) rootView.findViewById(R.id.layout_search);
        lv_service = (ListView) rootView.findViewById(R.id.lv_service);
        tv_search = (TextView) rootView.findViewById(R.id.tv_search);
        layout_content = (LinearLayout) rootView.findViewById(R.id.layout_content);
        ptl_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptl_layout);
        ptl_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                frame.refreshComplete();
                // A pending request blocks another load-more; the gesture's indicator is closed
                // either way.
                if (isListLoading) {
                    return;
                }
                getServiceList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 1;
                getServiceList();
            }
        });
        layout_search.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        lv_service.setOnItemClickListener(this);
        lv_service.setAdapter(mAdapter);
        // The loading view covers layout_content until the first reply; onFail replaces it with an
        // error view.
        setLoadViewHelper(layout_content);
        showLoading();
        getServiceList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_search:
            case R.id.tv_search: {
                Bundle bundle = new Bundle();
                bundle.putString("flag", "flag_service_search");
                changeView(SearchActivity.class, bundle);
            }
            break;
        }
    }

    private void getServiceList() {
        ConfigEntity configEntity = (ConfigEntity) ACache.get(getActivity()).getAsObject("ConfigEntity");
        if (pageNum != null) {
            RequestParams params = new RequestParams();
            // Unlike the search screen, key is always sent empty and no tag filter is used.
            params.put("page", String.valueOf(pageNum));
            params.put("longitude", configEntity.getLongitude());
            params.put("key", "");
            params.put("latitude", configEntity.getLatitude());
            // Set only when a request is actually sent; the null-pageNum path leaves it unchanged.
            isListLoading = true;
            HttpClients.getInstance(getActivity()).getNewSeveiceList(params, new JSONHttpResponseHandler<ServiceEntity>(this, ServiceEntity.class, GET_LIST_CODE));
        } else {
            PromptManager.showToast(getActivity(), "没有更多数据");
            ptl_layout.refreshComplete();
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        ptl_layout.refreshComplete();
        if (what == GET_LIST_CODE) {
            isListLoading = false;
            // Page 1, from the first load or a pull-down refresh, replaces the rows; later pages
            // append.
            if (pageNum != null && pageNum == 1) {
                mList.clear();
            }
            ServiceEntity entity = (ServiceEntity) bean;
            mList.addAll(entity.results);
            pageNum = entity.next;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        ptl_layout.refreshComplete();
        super.onFail(what, status, responeString, ex);
        if (what == GET_LIST_CODE) {
            isListLoading = false;
            // The retry handler shows the loading view again and re-requests the same pageNum.
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    getServiceList();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This list has no header view, so position indexes mList directly.
        Bundle bundle = new Bundle();
        bundle.putSerializable("ServiceBean", mList.get(position));
        changeView(ServiceDetailActivity.class, bundle);
    }

}
