/*
 * Shows the paged list of services with pull-to-refresh and load-more, filtered by one
 * ParameterBean holding city, fee range, tags, time, area and keyword. The quick fee tag row, the
 * city picker, ServiceFilterActivity and search each change that bean, reset pageNum to 1 and call
 * getServiceList. getServiceList sends the bean's fields along with the page number. onSuccess
 * replaces the list on page 1 and appends on later pages, then stores the server's next page; a
 * null pageNum stops further loading. The filter and city screens receive the bean in a bundle and
 * send back a replacement, which onActivityResult installs.
 */
package com.elsatro.service.ui.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fyales.tagcloud.library.TagBaseAdapter;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.elsatro.service.R;
import com.elsatro.service.adapter.ServiceListAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.entity.ServiceEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.city.CitySelectActivity;
import com.elsatro.service.ui.found.ServiceSearchActivity;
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

/**
 * @des 服务界面
 */
public class ServiceFragment extends ElsaTroBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Request codes tell onActivityResult which screen answered; GET_LIST_CODE tags the list
     * request so onSuccess handles only that reply.
     */
    private final int REQUEST_CODE_FILTER = 1;
    private final int REQUEST_CODE_CITY = 3;
    private final int GET_LIST_CODE = 2;
    private TagCloudLayout tc_free;
    private TagBaseAdapter mAdapterFree;
    private List<String> mFreelist;
    private LinearLayout layout_search_title;
    private ImageView iv_del;
    private TextView tv_city;
    private TextView tv_select;
    private TextView btn_search;
    private PtrClassicFrameLayout ptl_layout;
    private ListView lv_service;

    private LinearLayout layout_content;
    private ParameterBean mParameterBean;
    /**
     * Makes only the first null-bundle call to setKeyAndEntity load the list.
     */
    private boolean isFirst = true;

    private ServiceListAdapter mAdapter;
    private List<ServiceBean> mList;
    private TextView tv_empty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. It is detached from any old parent
        // first because a view that already has a parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_service, null);
            initView(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        mParameterBean = new ParameterBean();
        tv_empty = (TextView) rootView.findViewById(R.id.tv_empty);
        tc_free = (TagCloudLayout) rootView.findViewById(R.id.tc_free);
        // This row uses its own tc_service_five labels, whose indexes the getRang below maps, not
        // the filter screen's list.
        mFreelist = Arrays.asList(getResources().getStringArray(R.array.tc_service_five));
        mAdapterFree = new TagBaseAdapter(getActivity(), mFreelist);
        // Tag width needs the measured row width, which is zero before layout, so it is set in a
        // posted runnable: five tags per row with four 8 dp gaps. For example, a 1000 px row with
        // 8 dp as 24 px gives (1000 - 96) / 5 = 180 px per tag.
        tc_free.post(new Runnable() {
            @Override
            public void run() {
                int widthTime = (tc_free.getWidth() - DensityUtil.dip2px(getActivity(), 8) * 4) / 5;
                mAdapterFree.setWidth(widthTime);
                mAdapterFree.notifyDataSetChanged();
            }
        });
        tc_free.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Toggles the fee tag as the filter screen does, then converts the index at once
                // and reloads from page 1.
                if (mParameterBean.mFreePostion == position) {
                    mParameterBean.mFreePostion = -1;
                } else {
                    mParameterBean.mFreePostion = position;
                }
                mAdapterFree.setPostion(mParameterBean.mFreePostion);
                mParameterBean.fee_range = getRang(mParameterBean.mFreePostion);
                pageNum = 1;
                getServiceList();
            }
        });
        tc_free.setAdapter(mAdapterFree);
        layout_search_title = (LinearLayout) rootView.findViewById(R.id.layout_serach_title);
        layout_search_title.setBackgroundColor(getResources().getColor(R.color.color_red));
        tv_city = (TextView) rootView.findViewById(R.id.tv_city);
        iv_del = (ImageView) rootView.findViewById(R.id.iv_del);
        tv_select = (TextView) rootView.findViewById(R.id.tv_select);
        // If the cached city is the location-failure text, it is shown but not put in the bean, so
        // requests go out without that city.
        String city = ACache.get(getActivity()).getAsString("CACHECITY");
        if (!city.equals("定位失败")) {
            mParameterBean.city = city;
        }
        tv_city.setText(city);
        btn_search = (TextView) rootView.findViewById(R.id.btn_serach);
        //布局
        ptl_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptl_layout);
        ptl_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load-more stops the footer spinner right away and requests the stored next page
                // without resetting it.
                frame.refreshComplete();
                getServiceList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down restarts from page 1, so onSuccess replaces the list.
                pageNum = 1;
                getServiceList();
            }
        });

        lv_service = (ListView) rootView.findViewById(R.id.lv_service);
        mList = new ArrayList<>();
        mAdapter = new ServiceListAdapter(getActivity(), mList);
        lv_service.setAdapter(mAdapter);
        lv_service.setOnItemClickListener(this);

        iv_del.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        btn_search.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A city cached by another screen while this one was hidden differs from the shown text,
        // which triggers a reload of page 1.
        String city = ACache.get(getActivity()).getAsString("CACHECITY");
        if (!tv_city.getText().toString().equals(city)) {
            //有变化,请求一下
            mParameterBean.city = city;
            pageNum = 1;
            tv_city.setText(city);
            getServiceList();
        }
        // Re-syncs the fee highlight with the bean, which onActivityResult or setKeyAndEntity may
        // have replaced or reset.
        mAdapterFree.setPostion(mParameterBean.mFreePostion);
        // Ends any refresh indicator left running unless the layout is auto-refreshing.
        if (!ptl_layout.isAutoRefresh()) {
            ptl_layout.refreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every target screen gets the current bean so it can start from the active filters.
        Bundle bundle = new Bundle();
        bundle.putSerializable("ParameterBean", mParameterBean);
        switch (v.getId()) {
            case R.id.tv_city:
                changeViewForResult(CitySelectActivity.class, bundle, REQUEST_CODE_CITY);
                break;
            case R.id.tv_select:
                changeViewForResult(ServiceFilterActivity.class, bundle, REQUEST_CODE_FILTER);
                break;
            case R.id.iv_del://关闭
                // Clearing the keyword resets the search box text, hides this button and reloads
                // page 1.
                mParameterBean.keyWords = "";
                btn_search.setText("搜索服务");
                iv_del.setVisibility(View.GONE);
                pageNum = 1;
                getServiceList();
                break;
            case R.id.btn_serach://搜索
                bundle.putSerializable("flag", "flag_service");
                changeView(ServiceSearchActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    private String getRang(int mFreePostion) {
        String roing = "";
        if (mFreePostion != -1) {
            if (mFreePostion == 1) {
                roing = "0-0";
            } else if (mFreePostion == 0) {
                roing = "";
            } else {
                roing = mFreelist.get(mFreePostion);
            }
        }
        return roing;
    }


    /**
     * With a null bundle, only the first call loads the list. Otherwise the bundle carries search
     * results: the keyword is shown and stored and the fee tag is cleared. The list is replaced by
     * the given results, and pageNum takes their next page so load-more continues from them.
     */
    public void setKeyAndEntity(Bundle bundle) {
        if (bundle == null) {
            if (isFirst) {
                getServiceList();
                isFirst = false;
            }
        } else {
            String keywords = bundle.getString("keywords");
            btn_search.setText(keywords);
            mParameterBean.keyWords = keywords;
            if (!TextUtils.isEmpty(keywords)) {
                iv_del.setVisibility(View.VISIBLE);
            }
            mParameterBean.mFreePostion = -1;
            mAdapterFree.setPostion(mParameterBean.mFreePostion);

            mList.clear();
            ServiceEntity serviceEntity = (ServiceEntity) bundle.getSerializable("serviceEntity");
            pageNum = serviceEntity.next;
            mList.addAll(serviceEntity.results);
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens hand back a whole ParameterBean that replaces the current one: the filter
        // screen under "ParameterBean", the city screen under "city". Either way the list reloads
        // from page 1.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_FILTER) {
                mParameterBean = (ParameterBean) data.getSerializableExtra("ParameterBean");
                mAdapterFree.setPostion(mParameterBean.mFreePostion);
                pageNum = 1;
                getServiceList();
            } else if (requestCode == REQUEST_CODE_CITY) {
                mParameterBean = (ParameterBean) data.getSerializableExtra("city");
                tv_city.setText(mParameterBean.city);
                pageNum = 1;
                getServiceList();
            }

        }
    }

    private void getServiceList() {
        // pageNum is null once the server reports no next page; then nothing is sent and a
        // no-more-data toast shows.
        if (pageNum != null) {
            tv_empty.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            params.put("page", String.valueOf(pageNum));
            params.put("city", mParameterBean.city);
            params.put("feeRange", mParameterBean.fee_range);
            params.put("tags", mParameterBean.tags);
            params.add("time", mParameterBean.time_limit);
            params.put("title", mParameterBean.keyWords);
            params.add("onlineState", mParameterBean.onLineState);
            // onlineAllow is sent only when true; false leaves the parameter out.
            if (mParameterBean.onlineAllow) {
                params.put("onlineAllow", Boolean.valueOf(mParameterBean.onlineAllow));
            }
            HttpClients.getInstance(getActivity()).getServiceList(params, new JSONHttpResponseHandler<ServiceEntity>(this, ServiceEntity.class, GET_LIST_CODE));
        } else {
            PromptManager.showToast(getActivity(), "没有更多数据");
            ptl_layout.refreshComplete();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // position indexes mList directly, the same list the adapter shows.
        bundle.putSerializable("ServiceBean", mList.get(position));
        changeView(ServiceDetailsActivity.class, bundle);
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == GET_LIST_CODE) {
            // pageNum still holds the requested page here, so a first-page reply replaces the list
            // while later pages append to it.
            if (pageNum != null && pageNum == 1) {
                mList.clear();
            }
            ServiceEntity serviceEntity = (ServiceEntity) bean;
            // The next page from the reply becomes the one load-more asks for; a null value ends
            // paging.
            pageNum = serviceEntity.next;
            // A count of 0 shows the empty view. For example, a filter that matches nothing on
            // page 1 leaves the cleared list empty with the hint visible.
            if (serviceEntity.count > 0) {
                mList.addAll(serviceEntity.results);
                tv_empty.setVisibility(View.GONE);
            } else {
                tv_empty.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();
            ptl_layout.refreshComplete();
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException fail) {
        super.onFail(what, status, responeString, fail);
        // On failure the existing rows stay, and the empty view shows only when nothing is listed.
        if (mList != null && mList.size() > 0) {
            tv_empty.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.VISIBLE);
        }
        ptl_layout.refreshComplete();
    }
}
