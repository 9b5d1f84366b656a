/*
 * Shows the user's standards in a paged list with two tabs, pull-to-refresh and load-more, and
 * sends taps to a detail screen or to a listing flow. initView builds the views, reads the cached
 * user and checks the first tab, which sets type and resets paging before getStandardList sends a
 * request. onSuccess replaces the list when page 1 comes back and appends later pages, then stores
 * the server's next cursor in the inherited pageNum. A null cursor makes later fetches stop with a
 * toast, while onFail only ends the refresh animation.
 */
package com.elsatro.service.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.MyStandardManagerAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.StandardEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.service.ServiceStandardDetailActivity;
import com.elsatro.service.ui2.SjroleActivity;
import com.elsatro.service.ui2.StandardTypeActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.MyRadioButtons;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的标准管理
 */
public class MyStandardManagerActivity extends ElsaTroBaseFragment implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private TextView tv_ok;// 上架标准
    private MyRadioButtons rb_group;// 分类标题

    private PtrClassicFrameLayout pcfl_refresh;// 下拉刷新
    private ListView list_data;// list数据
    private MyStandardManagerAdapter mAdapter;

    private List<StandardBean> mList;

    /**
     * Base value of listRequestCode; onSuccess maps a matching response code onto this constant so
     * its switch can keep a fixed case label.
     */
    private static final int GET_STANDARD_LIST_CODE = 1;
    private static final int REQUEST_PAY_CODE = 2;
    /**
     * List requests are sent with this code, raised on each tab switch, so only responses for the
     * current tab take the GET_STANDARD_LIST_CODE branch.
     */
    private int listRequestCode = GET_STANDARD_LIST_CODE;

    /**
     * Set from the checked tab: 1 for the first tab, 2 for the second.
     */
    private int type;/* 列表分类，随请求一起提交 */
    private UserBean mUserBean;

    public static final String INDEX = "index";

    public static final int INDEX_BUY = 0;
    public static final int INDEX_RELEASE = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and kept in rootView, so a recreated fragment view reuses
        // the same tree and list contents.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.activity_my_standard_manager, null);
            initView(rootView);
        }
        // A reused rootView can still be attached to its old container; Android throws if a view
        // that already has a parent is added again, so it is detached first.
        ViewGroup group = (ViewGroup) rootView.getParent();
        if (null != group) {
            group.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();

        switch (vid) {
            case R.id.tv_ok:// 上架标准

                // A seller without a shopId only gets a toast and stays here. A seller with one
                // goes to the type picker, and everyone else goes to SjroleActivity.
                if (UserBean.isSeller(getActivity())) {
                    if (TextUtils.isEmpty(mUserBean.shopId)) {
                        PromptManager.showToast(getActivity(), "请完善店铺信息");
                        break;
                    }
                    changeView(StandardTypeActivity.class, null);
                } else {
                    changeView(SjroleActivity.class, null);
                }

                break;

            default:
                break;
        }
    }

    private void initView(View rootView) {
        tv_ok = ((TextView) rootView.findViewById(R.id.tv_ok));
        rb_group = ((MyRadioButtons) rootView.findViewById(R.id.rb_group));
        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.standard_title));
        rb_group.setTitls(titles);

        // 设置下拉刷新
        pcfl_refresh = ((PtrClassicFrameLayout) rootView.findViewById(R.id.pcfl_refresh));
        // Load-more sends the current pageNum cursor as it is. Refresh first resets it to 1 so
        // that onSuccess clears the old rows.
        pcfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // 上拉加载
                getStandardList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 下拉刷新
                pageNum = 1;
                getStandardList();
            }
        });

        mList = new ArrayList<StandardBean>();
        list_data = ((ListView) rootView.findViewById(R.id.list_data));
        mAdapter = new MyStandardManagerAdapter(getActivity(), mList);
        list_data.setAdapter(mAdapter);
        list_data.setOnItemClickListener(this);
        tv_ok.setOnClickListener(this);
        type = 1;
        // The cached user must be loaded here, because the tv_ok click reads mUserBean.shopId.
        mUserBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");
        rb_group.setOnCheckedChangeListener(this);
        rb_group.setChecked(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(StandardBean.KEY, mList.get(position));
        // Tab 1 opens the detail in edit mode and types 2 and 3 in bought mode; any other type
        // leaves "flag" unset.
        if (type == 1) {
            bundle.putString("flag", "flag_edit");
        } else if (type == 2 || type == 3) {
            bundle.putString("flag", "flag_bought");
        }
        changeView(ServiceStandardDetailActivity.class, bundle);
    }

    /**
     * 请求标准列表
     */
    private void getStandardList() {
        // A null pageNum means the last response had no next page, so this only ends the spinner
        // and shows the no-more message.
        if (pageNum != null) {
            RequestParams params = new RequestParams();
            params.put("page", pageNum);
            params.put("type", type);
            params.put("flag", "1");
            // The handler carries listRequestCode as its what value, so the response can be
            // matched to the tab that sent it.
            HttpClients.getInstance(getActivity()).getPersonalStandardList(params, new JSONHttpResponseHandler<StandardEntity>(this, StandardEntity.class, listRequestCode));
        } else {
            pcfl_refresh.refreshComplete();
            PromptManager.showToast(getActivity(), getString(R.string.non_more));
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // Example: after one tab switch listRequestCode is 2. A late response sent with 1 maps to
        // -1 and is ignored, while one sent with 2 maps to GET_STANDARD_LIST_CODE.
        switch (what == listRequestCode ? GET_STANDARD_LIST_CODE : -1) {
            case GET_STANDARD_LIST_CODE:
                StandardEntity standardEntity = (StandardEntity) bean;

                // pageNum still holds the page that was just requested, so page 1 clears the old
                // rows before adding and later pages append.
                if (pageNum != null && pageNum == 1) {
                    mList.clear();
                }
                mList.addAll(standardEntity.results);
                // The server's next value replaces the cursor; null ends paging for this tab until
                // a refresh or tab switch resets it.
                pageNum = standardEntity.next;// 页面游标后移
                mAdapter.notifyDataSetChanged();
                pcfl_refresh.refreshComplete();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // pageNum is left unchanged on failure, so the next pull asks for the same page again.
        pcfl_refresh.refreshComplete();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 2;
                break;
            default:
                break;
        }
        // Raising the code makes any in-flight response for the previous tab fall to the default
        // branch in onSuccess. Resetting pageNum to 1 makes the new tab's results replace the
        // list. An unknown checkedId keeps the previous type but still reloads.
        listRequestCode++;
        pageNum = 1;
        getStandardList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
