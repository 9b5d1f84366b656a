/*
 * Seller-side service order list, built as a fragment: a tab strip filters orders by status, and
 * the pull-to-refresh list loads pages from the server. Every server reply comes back through
 * onSuccess, keyed by request code. List replies replace or extend mList. Start-deal and
 * seller-complete replies change the touched order in place, or drop it from a filtered tab.
 * currentPosition and currentOrderId are set when an order is clicked and read later by
 * alertStatus and alertReFunded. The detail screen's result code is fed back into onSuccess, so
 * actions taken there update this list the same way. JPush events through EventBus reload page
 * one.
 */
package com.elsatro.service.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.OrderAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.JpushBean;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.bean.entity.ServiceOrderEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.PagerSlidingTabStrip;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.moor.imkf.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述：我的服务订单
 */
public class MyServiceOrderActivity extends ElsaTroBaseFragment implements PagerSlidingTabStrip.IPagerTabListener,
        AdapterView.OnItemClickListener, OrderAdapter.OnButtonClickListener {

    private PagerSlidingTabStrip pst_tab;
    private ListView id_stickynavlayout_innerscrollview;
    private PtrClassicFrameLayout ptl_layout;
    private List<ServiceOrderBean> mList;
    private OrderAdapter mAdapter;
    private final int GET_ORDER_LIST_CODE = 1;
    /**
     * REFUND, START_DEAL and SELLER_COMEPLTE double as request codes and as the "what" codes that
     * onSuccess checks.
     */
    private final int REFUND = 8193;
    private final int START_DEAL = 8194;
    private final int SELLER_COMEPLTE = 8195;
    private final int REQUEST_ITEAM = 3;
    /**
     * List requests are sent with this code, so only responses for the current tab reach the list. It
     * starts past every code that onSuccess is handed, the detail screen's result codes included.
     */
    private int listRequestCode = SELLER_COMEPLTE + 1;

    /**
     * -1 means no order has been opened or acted on, and alertStatus and alertReFunded then do
     * nothing.
     */
    private int currentPosition = -1; // 当前操作的列表位置
    private String currentOrderId; // 当前操作的订单id
    /**
     * Empty for the unfiltered tab; alertStatus relies on this to choose between updating an order
     * in place and removing it.
     */
    private String status = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired once and then reused, so initView, with its EventBus
        // registration and first auto-refresh, runs only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_servier_order, null);
            initView(rootView);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView(View rootView) {
        // Paired with the unregister in onDestroy; onEventMainThread gets events only between the
        // two.
        EventBus.getDefault().register(this);
        pst_tab = (PagerSlidingTabStrip) rootView.findViewById(R.id.pst_tab);
        id_stickynavlayout_innerscrollview = (ListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        ptl_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptl_layout);

        // 下拉刷新
        ptl_layout.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Loading more keeps pageNum as the server's last "next" value, so the request
                // fetches the following page, or shows a toast if pageNum is null.
                frame.refreshComplete();
                getServiceOrderList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 1;
                getServiceOrderList();
            }
        });
        pst_tab.setTagList(Arrays.asList(getResources().getStringArray(R.array.order_title)));

        mList = new ArrayList<>();
        mAdapter = new OrderAdapter(getActivity(), mList);
        mAdapter.setOnButtonClickListener(this);
        id_stickynavlayout_innerscrollview.setAdapter(mAdapter);
        id_stickynavlayout_innerscrollview.setOnItemClickListener(this);
        pst_tab.setPagerTabListener(this);
        // Posted so autoRefresh runs after the layout is attached and measured; it goes through
        // onRefreshBegin and loads page 1.
        ptl_layout.post(new Runnable() {
            @Override
            public void run() {
                ptl_layout.autoRefresh();
            }
        });
    }

    /**
     * 获取服务订单(卖家)
     */
    private void getServiceOrderList() {
        // A null pageNum means the last reply had no next page, so nothing is requested.
        if (pageNum != null) {
            RequestParams requestParams = new RequestParams();
            requestParams.add("status", status);
            requestParams.add("page", pageNum + "");
            requestParams.add("type", "seller");
            HttpClients.getInstance(getActivity()).getServiceOrderList(requestParams, new JSONHttpResponseHandler<ServiceOrderEntity>(this,
                    ServiceOrderEntity.class, listRequestCode));
        } else {
            PromptManager.showToast(getActivity(), getString(R.string.non_more));
        }
    }

    @Override
    public void onPageSelected(String title, int position) {
        status = ServiceOrderBean.getOrderStatus(title);
        // Bumping the code makes onSuccess drop replies that are still in flight for the previous
        // tab. For example, a tab switch while the code is 8196 sends the new request with 8197,
        // and a late 8196 reply matches no branch.
        listRequestCode++;
        pageNum = 1;
        getServiceOrderList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        currentPosition = pos;
        // pos indexes mList directly, which assumes the list view has no header rows.
        ServiceOrderBean bean = mList.get(pos);
        currentOrderId = bean.id;
        Bundle bundle = new Bundle();
        bundle.putString("flag", "flag_seller");
        bundle.putSerializable("ServiceOrderBean", bean);
        bundle.putString("order_role", "seller");
        changeViewForResult(OrderDetailsActivity.class, bundle, REQUEST_ITEAM);
        // The flag is set after the detail screen is launched, and the change shows at once
        // through the adapter refresh.
        bean.msgStatus = true;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 卖家完成服务
     */
    private void sellerComplete(String orderId) {
        SimpleHUD.showLoadingMessage(getActivity(), false);
        RequestParams params = new RequestParams();
        params.add("id", orderId);
        HttpClients.getInstance(getActivity()).sellerComplete(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, SELLER_COMEPLTE));

    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == listRequestCode) {
            // Page 1 replaces the list, while any later page appends to it. pageNum is then set to
            // the server's next value, which getServiceOrderList checks on the next load.
            if (pageNum != null && pageNum == 1)
                mList.clear();
            ServiceOrderEntity entity = (ServiceOrderEntity) bean;
            pageNum = entity.next;
            mList.addAll(entity.results);
            mAdapter.notifyDataSetChanged();
            ptl_layout.refreshComplete();
        } else if (what == START_DEAL) {
            alertStatus("in_service");
        } else if (what == SELLER_COMEPLTE) {
            alertStatus("unconfirmed");
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // Failures of any request stop the refresh spinner, including start-deal and complete
        // failures.
        ptl_layout.refreshComplete();
    }

    @Override
    public void onButtonClick(View view, ServiceOrderBean bean, int position) {
        // These are recorded before the dialog shows, so a later reply updates the order the user
        // picked.
        currentPosition = position;
        currentOrderId = bean.id;
        switch (view.getId()) {
            case R.id.btn_refund: // 退款
                Bundle bundle = new Bundle();
                bundle.putSerializable("ServiceOrderBean", bean);
                changeViewForResult(RefundActivity.class, bundle, REFUND);
                break;
            case R.id.btn_deal: // 开始处理
                UIAlertView.showAlertView(getActivity(), "温馨提示",
                        "是否开始处理该服务",
                        new String[]{"否", "是"},
                        new UIAlertView.OnAlertViewClickListener() {
                            @Override
                            public void OnAlertViewClick(int index) {
                                switch (index) {
                                    // Index 1 is the second button ("是"); dismissing with "否"
                                    // sends nothing.
                                    case 1:
                                        startDeal(bean.id);
                                        break;
                                }
                            }
                        });
                break;
            case R.id.btn_ok: // 确认完成
                UIAlertView.showAlertView(getActivity(), "温馨提示",
                        "是否确认完成该服务?",
                        new String[]{"否", "是"},
                        new UIAlertView.OnAlertViewClickListener() {
                            @Override
                            public void OnAlertViewClick(int index) {
                                switch (index) {
                                    case 1:
                                        sellerComplete(bean.id);
                                        break;
                                }
                            }
                        });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REFUND) {// 退款
                alertReFunded();
            } else if (requestCode == REQUEST_ITEAM && data.getIntExtra("isCode", 0) == 515) {
                alertReFunded();
            }
        } else {
            if (requestCode == REQUEST_ITEAM) {
                // The detail screen's result code is passed on as the request code. Returning
                // START_DEAL or SELLER_COMEPLTE updates the order just as a reply to a request
                // from this list would. RESULT_CANCELED (0) matches no branch of onSuccess.
                onSuccess(resultCode, 200, null, null);
            }
        }
    }

    /**
     * 退款成功后模拟改变状态
     */
    private void alertReFunded() {
        if (currentPosition != -1) {
            // The position is looked up again by id, since the list may have been reloaded or
            // reordered after the click. If the order is gone, the result is -1 and nothing
            // changes.
            currentPosition = indexOfOrder(currentOrderId);
        }
        if (currentPosition != -1) {
            ServiceOrderBean orderBean = mList.get(currentPosition);
            orderBean.status = "refunded";
            orderBean.msgStatus = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理中or完成
     */
    private void alertStatus(String stytus) {
        if (currentPosition != -1) {
            currentPosition = indexOfOrder(currentOrderId);
        }
        // On the "all" tab, where status is empty, the order stays and its status changes. On a
        // filtered tab, the order no longer fits the filter and is removed instead.
        if (currentPosition != -1 && (mList == null || mList.size() != 0)) {
            ServiceOrderBean orderBean = mList.get(currentPosition);
            if (TextUtils.isEmpty(this.status)) {
                orderBean.status = stytus;
                orderBean.msgStatus = true;
            } else { // 不处于所有列表中，操作后直接删除
                mList.remove(currentPosition);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private int indexOfOrder(String orderId) {
        // Linear search by id; it returns the first match, or -1 when the order is not in the
        // loaded pages.
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(mList.get(i).id, orderId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 开始处理
     */
    private void startDeal(String orderId) {
        SimpleHUD.showLoadingMessage(getActivity(), false);
        RequestParams params = new RequestParams();
        params.add("id", orderId);
        HttpClients.getInstance(getActivity()).startDeal(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, START_DEAL));
    }

    /**
     * Eventbus接收通知
     */
    public void onEventMainThread(JpushBean message) {
        // Any JpushBean reloads page 1 with the current tab's request code, so the reply replaces
        // the list.
        pageNum = 1;
        getServiceOrderList();
    }
}
