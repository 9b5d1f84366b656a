/*
 * Loads and pages one tab's search results and opens a detail screen for a tapped row. The
 * activity calls setData with a keyword, a numeric type and an entity class. toSearch sends key,
 * page and type to HttpClients.search, which parses the reply with that class and calls onSuccess
 * or onFail on this fragment. onSuccess takes the next page number from the entity, so a null
 * pageNum marks the last page. Pull-to-refresh restarts at page 1, while load-more asks for the
 * stored next page.
 */
package com.elsatro.service.ui.found;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.SearchResultAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.RequirementEntity;
import com.elsatro.service.bean.entity.ServiceEntity;
import com.elsatro.service.bean.entity.ShopEntity;
import com.elsatro.service.bean.entity.StandardEntity;
import com.elsatro.service.bean.entity.UserEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.service.ServiceDetailsActivity;
import com.elsatro.service.ui.service.ServiceStandardDetailActivity;
import com.elsatro.service.ui.service.shop.ShopHomeActivity;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表
 */
@SuppressWarnings("rawtypes")
public class SearchResultListFragment extends ElsaTroBaseFragment implements SearchResultAdapter.ChangeViewListener {

    private TextView tv_empty;
    private FrameLayout layout_root;
    private PtrClassicFrameLayout ptl_layout;
    private ListView lv_service;
    /**
     * 搜索对应类型(1=商家，2=用户，3=需求，4=服务，5=标准)
     */
    private int mType;
    /**
     * 搜索关键字
     */
    private String mKeyWords = "";
    /**
     * 解析结果所用的实体类
     */
    private Class mClass;

    private List<BaseBean> list_data;
    private SearchResultAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls and built only once. It is removed from any
        // earlier parent before being returned, because a view that still has a parent cannot be
        // added to another one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_list, null);
            initView(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initView(View rootView) {
        list_data = new ArrayList<BaseBean>();
        layout_root = (FrameLayout) rootView.findViewById(R.id.layout_root);
        ptl_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptl_layout);
        lv_service = (ListView) rootView.findViewById(R.id.lv_service);
        tv_empty = (TextView) rootView.findViewById(R.id.tv_empty);
        ptl_layout.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Ends the pull gesture at once and asks for the stored next page; when pageNum is
                // null, toSearch only shows a toast.
                frame.refreshComplete();
                toSearch();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 1;
                toSearch();
            }
        });
        mAdapter = new SearchResultAdapter(getActivity(), list_data);
        lv_service.setAdapter(mAdapter);
        mAdapter.setChangeViewListener(this);
        setLoadViewHelper(layout_root);
        showLoading();
    }

    /**
     * 设置数据
     */
    public void setData(String keyWords, int type, Class cl) {
        if (!mKeyWords.equals(keyWords)) {
            showLoading();
            mKeyWords = keyWords;
            mType = type;
            mClass = cl;
            pageNum = 1;
            toSearch();
        }
    }

    /**
     * 搜索
     */
    private void toSearch() {
        if (pageNum != null) {
            tv_empty.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            params.add("key", mKeyWords);
            params.add("page", pageNum + "");
            params.add("type", mType + "");
            // The handler is given this fragment and mClass, so the reply is parsed into mClass
            // and comes back through onSuccess or onFail.
            HttpClients.getInstance(getActivity()).search(params,
                new JSONHttpResponseHandler(SearchResultListFragment.this, mClass));
        } else {
            PromptManager.showToast(getActivity(), "没有更多数据");
        }

    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        LogUtils.info("search_log", "搜索:" + responeString);
        // Checked before the switch overwrites pageNum with the next page, so only a first-page
        // reply replaces the list; later pages are appended.
        if (pageNum != null && pageNum.intValue() == 1) {
            list_data.clear();
        }
        switch (mType) {
        case 1:
            ShopEntity shopEntity = (ShopEntity) bean;
            // next becomes the page the following load-more requests; a null value makes toSearch
            // show the no-more-data toast.
            pageNum = shopEntity.next;
            if (shopEntity.count > 0) {
                list_data.addAll(shopEntity.results);
            }
            break;
        case 2:
            UserEntity userEntity = (UserEntity) bean;
            pageNum = userEntity.next;
            if (userEntity.count > 0) {
                list_data.addAll(userEntity.results);
            }
            break;
        case 3:
            RequirementEntity requirementEntity = (RequirementEntity) bean;
            pageNum = requirementEntity.next;
            if (requirementEntity.count > 0) {
                list_data.addAll(requirementEntity.results);
            }
            break;
        case 4:
            ServiceEntity serviceEntity = (ServiceEntity) bean;
            pageNum = serviceEntity.next;
            if (serviceEntity.count > 0) {
                list_data.addAll(serviceEntity.results);
            }
            break;
        case 5:
            StandardEntity standardEntity = (StandardEntity) bean;
            pageNum = standardEntity.next;
            if (standardEntity.count > 0) {
                list_data.addAll(standardEntity.results);
            }
            break;
        default:
            break;
        }
        // The empty text shows only when nothing has been loaded across all pages, not when one
        // page comes back empty.
        if (list_data != null && list_data.size() > 0) {
            tv_empty.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.VISIBLE);
        }
        mAdapter.setType(mType);
        mAdapter.notifyDataSetChanged();
        // Ends the refresh indicator for both pull-to-refresh and setData searches.
        ptl_layout.refreshComplete();
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        ptl_layout.refreshComplete();
        showError(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry restarts from the first page rather than the page that failed.
                pageNum = 1;
                toSearch();
            }
        });
    }

    /**
     * Uses the tapped row position as an index into list_data and picks the target screen by
     * mType. Shop and user rows both open ShopHomeActivity, passing the shop's createUserId or the
     * user's id. Requirement, service and standard rows pass the whole bean.
     */
    @Override
    public void changeView(int position) {
        Intent intent = null;
        Bundle bundle = null;
        switch (mType) {
        case 1:
            intent = new Intent(getActivity(), ShopHomeActivity.class);
            bundle = new Bundle();
            bundle.putString("id", ((ShopBean) list_data.get(position)).createUserId);
            break;
        case 2:
            intent = new Intent(getActivity(), ShopHomeActivity.class);
            bundle = new Bundle();
            bundle.putString("id", ((UserBean) list_data.get(position)).id);
            break;
        case 3:
            intent = new Intent(getActivity(), QuestionActivity.class);
            bundle = new Bundle();
            RequirementBean requirementBean = (RequirementBean) list_data.get(position);
            bundle.putSerializable("RequirementBean", requirementBean);
            break;
        case 4:
            intent = new Intent(getActivity(), ServiceDetailsActivity.class);
            bundle = new Bundle();
            ServiceBean serviceBean = (ServiceBean) list_data.get(position);
            bundle.putSerializable("ServiceBean", serviceBean);
            break;
        case 5:
            intent = new Intent(getActivity(), ServiceStandardDetailActivity.class);
            bundle = new Bundle();
            StandardBean standardBean = (StandardBean) list_data.get(position);
            bundle.putSerializable(StandardBean.KEY, standardBean);
            break;
        default:
            break;
        }
        // Extras go under the "bundle" key, the same key SearchResultActivity reads with
        // getBundleExtra.
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

}
