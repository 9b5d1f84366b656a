/*
 * Lists service standards page by page, filtered by a tag strip and a tag-cloud type selector.
 * Each filter change, pull-to-refresh and the first load reset pageNum to 1 and call
 * getStandardList. onSuccess then replaces the list on page 1 or appends to it otherwise, and
 * stores the server's next page number, where null means no more pages. Tapping a row opens
 * ServiceStandardDetailActivity, and the adapter's click callback opens the owner's shop. The root
 * view is inflated once and reused whenever onCreateView is called again.
 */
package com.elsatro.service.ui.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fyales.tagcloud.library.TagBaseAdapter;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.elsatro.service.R;
import com.elsatro.service.adapter.StandardListAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.bean.entity.StandardEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.ui.service.shop.ShopHomeActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ListviewUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.PagerSlidingTabStrip;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 服务标准
 *
 */

public class ServiceStandardFragment extends ElsaTroBaseFragment implements
        AdapterView.OnItemClickListener, StandardListAdapter.AdapterClickListener,
        PagerSlidingTabStrip.IPagerTabListener {
    private TextView btn_leftmenu, btn_rightmenu, tv_title;
    private LinearLayout layout_content;

    private ListView lv_standard;
    private StandardListAdapter mAdapter;
    private List<StandardBean> mList;

    private TagCloudLayout tc_type; // 自由切换
    private List<String> mType;
    private TagBaseAdapter typeAdapter; // 自由标签适配器
    private ParameterBean mParameterBean;
    private String type; // 标签类型

    private PagerSlidingTabStrip pst_tab;
    private PtrClassicFrameLayout ptl_layout;

    final private int GET_LIST_CODE = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the views only the first time. Later calls detach the cached view
        // from its old parent, because a view cannot be added to two parents.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_service_standard, null);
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
        btn_leftmenu = (TextView) rootView.findViewById(R.id.btn_leftmenu);
        btn_leftmenu.setVisibility(View.GONE);
        btn_rightmenu = (TextView) rootView.findViewById(R.id.btn_rightmenu);
        btn_rightmenu.setText("服务列表");
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_title.setText("服务标准");

        // 初始化标签
        tc_type = (TagCloudLayout) rootView.findViewById(R.id.tc_free);
        // The "type" filter values come from this array. Index 4 is sent when nothing is selected,
        // so the array needs at least five entries.
        mType = Arrays.asList(getResources().getStringArray(R.array.tag_standard));
        typeAdapter = new TagBaseAdapter(getActivity(), mType);
        // 宽 减去自由空格 和 左右两边边距
        int widthTime = (DensityUtil.getWidth(getActivity())
                - DensityUtil.dip2px(getActivity(), 8) * 4
                - DensityUtil.dip2px(getActivity(), 16) * 2) / 5;
        typeAdapter.setWidth(widthTime);
        tc_type.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Tapping the selected tag again clears the selection (-1); tapping any other tag
                // selects it.
                if (mParameterBean.mFreePostion == position){
                    mParameterBean.mFreePostion = -1;
                }else {
                    mParameterBean.mFreePostion = position;
                }
                typeAdapter.setPostion(mParameterBean.mFreePostion);
                // No selection sends mType.get(4). Position 2 sends the city cached under
                // "CACHECITY" instead of its label, and any other position sends its own label.
                if (mParameterBean.mFreePostion == -1) {
                    type = mType.get(4);
                } else {  // 本地
                    if (position == 2) {
                        type = ACache.get(getActivity()).getAsString("CACHECITY");
                    } else {
                        type = mType.get(position);
                    }
                }
                showLoading();
                pageNum = 1;
                getStandardList();
            }
        });
        tc_type.setAdapter(typeAdapter);

        // 初始化tab栏
        pst_tab = (PagerSlidingTabStrip) rootView.findViewById(R.id.pst_tab);
        // Strip entries come from the cached ConfigEntity's tags, with "所有" put at index 0;
        // onPageSelected maps that first position to an empty tag.
        List<String> tags = ((ConfigEntity) ACache.get(getActivity())
                .getAsObject("ConfigEntity")).getTags();
        tags.add(0, "所有");
        pst_tab.setTagList(tags);
        pst_tab.setPagerTabListener(this);

        ptl_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptl_layout);
        ptl_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Stops the load-more animation at once, then asks for the page held in pageNum,
                // which is the server's last "next" value.
                frame.refreshComplete(); // 上拉一次就刷新了
                getStandardList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to page 1 makes onSuccess clear the list before adding the fresh
                // results.
                pageNum = 1;
                getStandardList();
            }
        });
        lv_standard = (ListView) rootView.findViewById(R.id.lv_standard);
        mList = new ArrayList<>();
        mAdapter = new StandardListAdapter(getActivity(), mList);
        mAdapter.setAdapterClickListener(this);
        lv_standard.setAdapter(mAdapter);
        lv_standard.setOnItemClickListener(this);
        ListviewUtils.setEmptyViewText(getActivity(), lv_standard, getString(R.string.list_result_none));

        btn_rightmenu.setOnClickListener(this);
        layout_content = (LinearLayout) rootView.findViewById(R.id.layout_content);
        // The first load shows its state over layout_content; after the first success the helper
        // switches to the pull-to-refresh layout.
        setLoadViewHelper(layout_content);
        showLoading();
        getStandardList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the saved tag selection back on the adapter and ends any refresh animation that was
        // not started automatically.
        typeAdapter.setPostion(mParameterBean.mFreePostion);
        if (!ptl_layout.isAutoRefresh()) {
            ptl_layout.refreshComplete();
        }
    }

    @Override
    public void onPageSelected(String string, int position) {
        // Position 0 is the "所有" entry, so it sends an empty tag; any other position sends its
        // label.
        if (position == 0) {
            mParameterBean.tags = "";
        } else {
            mParameterBean.tags = string;
        }
        showLoading();
        pageNum =  1;
        getStandardList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_rightmenu) {
            ((MainActivity) getActivity()).onCheckedChanged(null, v.getId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // No FLAG is added, so the detail activity takes its default branch and shows buy for
        // other users' standards.
        bundle.putSerializable(StandardBean.KEY, mList.get(position));
        changeView(ServiceStandardDetailActivity.class, bundle);
    }

    @Override
    public void click(int position) {
        Bundle bundle = new Bundle();
        // Opens the shop of the standard's owner, passing its userId under the key "id".
        bundle.putString("id", mList.get(position).userId);
        changeView(ShopHomeActivity.class, bundle);
    }

    private void getStandardList() {
        // A null pageNum means the last response reported no next page, so no request is sent and
        // the refresh animation is stopped.
        if (pageNum != null) {
            RequestParams params = new RequestParams();
            // "tag" is always sent, empty for "所有"; "type" is added only when a tag-cloud value is
            // set.
            params.add("tag", mParameterBean.tags);
            params.add("page", "" + pageNum);
            if (!TextUtils.isEmpty(type)) {
                params.add("type", type);
            }
            HttpClients.getInstance(getActivity()).getStandardList(params, new JSONHttpResponseHandler<StandardEntity>(this, StandardEntity.class, GET_LIST_CODE));
        } else {
            PromptManager.showToast(getActivity(), "已经没有数据了");
            ptl_layout.refreshComplete();
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == GET_LIST_CODE) {
            // The check happens before pageNum is overwritten. Page 1 clears the list, and each
            // later page is appended. For example, page 1 with next=2 replaces the list, and the
            // next load-more appends page 2.
            if (pageNum != null && pageNum == 1) {
                mList.clear();
            }
            StandardEntity entity = (StandardEntity) bean;
            pageNum = entity.next;
            mList.addAll(entity.results);
            mAdapter.notifyDataSetChanged();
            ptl_layout.refreshComplete();
            restore();
            // The list's view tag marks that the first success has happened, so the loading helper
            // moves to ptl_layout only once.
            if (lv_standard.getTag() == null) {
                lv_standard.setTag("isFrist");
                setLoadViewHelper(ptl_layout);
            }
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        if (what == GET_LIST_CODE) {
            ptl_layout.refreshComplete();
            // Retrying from the error view requests the same pageNum again.
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    getStandardList();
                }
            });
        }
    }

}
