/*
 * Lists the buyer's service orders page by page, filtered by the selected tab. A horizontal strip
 * of locally stored collections appears above the list when a cached user exists. Pull-to-refresh,
 * tab changes and JpushBean events reset pageNum to 1 and reload, while load-more requests pageNum
 * as last set from the server's entity.next. Order buttons and row taps record the row's position
 * and id. The server replies in onSuccess, or onActivityResult, then find the row again by id,
 * update its status in place on the all-orders tab, and remove it on a filtered tab.
 */
package com.elsatro.service.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.MyBuyServiceOrderAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CollectionBean;
import com.elsatro.service.bean.JpushBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.bean.entity.ServiceOrderEntity;
import com.elsatro.service.db.CollectionDao;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.PayActivity;
import com.elsatro.service.ui2.ServiceDetailActivity;
import com.elsatro.service.ui2.ServiceListActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.HorizontalListView;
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
 * 服务订单列表
 * 
 */
public class MyBuyServiceActivity extends ElsaTroBaseActivity implements PagerSlidingTabStrip.IPagerTabListener, MyBuyServiceOrderAdapter.OnButtonClickListener, AdapterView.OnItemClickListener {
    private HorizontalListView hlv_scollview;
    private PagerSlidingTabStrip pst_tab;
    private ListView listView;
    private PtrClassicFrameLayout ptl_layout;
    /**
     * These four codes (1, 3, 4, 5), together with REMIND, become the "what" passed to
     * onSuccess/onFail and pick the branch that handles each HTTP reply. REMIND has no branch, so
     * a remind reply gets only the base handling.
     */
    private final int GET_ORDER_LIST_CODE = 1;
    /**
     * REQUEST_CODE, DAICHULI_REQUEST_CODE, PAY and REQUEST_ITEAM are activity request codes passed
     * to changeViewForResult and matched in onActivityResult.
     */
    private final int REQUEST_CODE = 2;
    private final int DAICHULI_REQUEST_CODE = 0x1102;
    private final int ORDER_CANCEL = 3;
    private final int COMPLETE = 4;
    private final int REFUND = 5;
    private final int REMIND = 6;
    private final int PAY = 0x2000;
    private final int REQUEST_ITEAM = 0x2001;

    /**
     * Shared with mAdapter: every change here must be followed by notifyDataSetChanged.
     */
    private List<ServiceOrderBean> mList;
    private MyBuyServiceOrderAdapter mAdapter;
    private List<CollectionBean> list_data = new ArrayList<>();
    /**
     * Empty string means the all-orders tab; it selects between updating a changed row in place
     * and removing it.
     */
    private String status = "";
    /**
     * -1 means no row has been picked; clickedPos returns -1 while it is so.
     */
    private int mClickPos = -1;
    /** Id of the picked order, to find its row again after a reload has moved or dropped it. */
    private String mClickId;
    /**
     * List loads still waiting for a reply, and whether a first-page load is among them. Replies
     * that arrive while a newer first-page load is outstanding are dropped.
     */
    private int listLoadsPending = 0;
    /**
     * Stays true until a list reply arrives with no other list load outstanding; only that reply
     * clears mList.
     */
    private boolean clearOnLastLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webuyservice);
        initView();
        setTitle("帮帮中心");
        EventBus.getDefault().register(this);
        // Posting defers autoRefresh until the layout's queued work runs, after the view is
        // attached; the refresh then loads page 1 through onRefreshBegin.
        ptl_layout.post(new Runnable() {
            @Override
            public void run() {
                ptl_layout.autoRefresh();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register in onCreate, so no JpushBean event reloads the list
        // of a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        hlv_scollview = (HorizontalListView) findViewById(R.id.hlv_scollview);
        pst_tab = (PagerSlidingTabStrip) findViewById(R.id.pst_tab);
        listView = (ListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        ptl_layout = (PtrClassicFrameLayout) findViewById(R.id.ptl_layout);
        ptl_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The load-more indicator is closed at once rather than waiting for the reply;
                // onSuccess and onFail close it again.
                frame.refreshComplete();
                getServiceOrderList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Page 1 makes getServiceOrderList mark the load as a first-page load that
                // replaces the rows.
                pageNum = 1;
                getServiceOrderList();
            }
        });
        pst_tab.setTagList(Arrays.asList(getResources().getStringArray(R.array.order_title)));
        mList = new ArrayList<>();
        mAdapter = new MyBuyServiceOrderAdapter(this, mList);
        mAdapter.setButtonClickListener(this);
        listView.setAdapter(mAdapter);
        pst_tab.setPagerTabListener(this);
        listView.setOnItemClickListener(this);
        // Runs once per screen creation, so the collection strip does not change while the screen
        // stays open.
        getCollect();
    }

    /**
     * 获取收藏列表
     */
    private void getCollect() {
        // Collections are read from the database only when a cached userBean exists; otherwise
        // list_data stays empty and the strip is hidden.
        Object object = ACache.get(MyBuyServiceActivity.this)
                .getAsObject("userBean");
        if (object != null) {
            CollectionDao dao = CollectionDao
                    .getInstance(MyBuyServiceActivity.this);
            dao.open();
            list_data.addAll(dao.getAllCollectionInfo());
            dao.close();
        }
        if (list_data.size() > 0) {
            /** 适配横向并点击收藏服务列表条目处理 */
            hlv_scollview.setVisibility(View.VISIBLE);
            CollectionAdapter mCollectionAdapter = new CollectionAdapter(MyBuyServiceActivity.this,list_data);
            hlv_scollview.setAdapter(mCollectionAdapter);
            hlv_scollview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    final CollectionBean bean = list_data.get(position);
                    // Type 1 searches by the title as a keyword, type 2 opens the service detail
                    // for collectionId, and type 3 lists services for a tag and level; any other
                    // type does nothing.
                    if (bean.type == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("keywords", bean.title);
                        changeView(ServiceListActivity.class, bundle);
                    } else if (bean.type == 2) {
                        Bundle bundle = new Bundle();
                        // 采用序列化方式传递ServiceBean对象
                        ServiceBean mServiceBean = new ServiceBean();
                        mServiceBean.id = bean.collectionId;
                        bundle.putSerializable("ServiceBean",mServiceBean);
                        changeView(ServiceDetailActivity.class, bundle);
                    } else if (bean.type == 3) {
                        Bundle bundle = new Bundle();
                        bundle.putString("tagId", bean.collectionId);
                        bundle.putString("level", bean.level);
                        bundle.putString("title", bean.title);
                        changeView(ServiceListActivity.class, bundle);
                    }
                }
            });
        } else {
            hlv_scollview.setVisibility(View.GONE);
        }
    }

    private void getServiceOrderList() {
        // A null pageNum means the last reply carried no next page, so the indicator is closed and
        // a "no more" toast is shown instead of a request.
        if (pageNum != null) {
            if (pageNum == 1) {
                // A first-page load is marked here, so the load still adds to the list and the
                // clear waits for the last outstanding reply.
                clearOnLastLoad = true;
            }
            // Counted before the request is sent, so every list reply or failure has a matching
            // decrement.
            listLoadsPending++;
            RequestParams params = new RequestParams();
            params.add("status", status);
            params.add("page", pageNum + "");
            params.put("type", "buyer");//参数 type=buyer 买家订单
            HttpClients.getInstance(this).getServiceOrderList(params, new JSONHttpResponseHandler<>(this, ServiceOrderEntity.class, GET_ORDER_LIST_CODE));
        } else {
            ptl_layout.refreshComplete();
            PromptManager.showToast(MyBuyServiceActivity.this,getString(R.string.non_more));
        }
    }

    @Override
    public void onPageSelected(String string, int position) {
        // The tab title is mapped to the server status filter, and the list restarts at page 1.
        status = ServiceOrderBean.getOrderStatus(string);
        pageNum = 1;
        getServiceOrderList();
    }

    @Override
    public void onButtonClick(View view, ServiceOrderBean serviceOrderBean, final int position) {
        mClickPos = position;
        final ServiceOrderBean bean = mList.get(mClickPos);
        // The id is kept alongside the position because a reload before the reply can shift or
        // drop the row; clickedPos looks it up by id.
        mClickId = bean.id;
        if (view.getId() == R.id.btn_ok) {//完成
            complete(bean.id);
        } else if (view.getId() == R.id.btn_deal) {//提醒卖家
            remind(bean.id);
        } else if (view.getId() == R.id.btn_cancel) {//订单取消
            // Index 1 is the second button, "是", the only choice that cancels.
            UIAlertView.showAlertView(this, "温馨提示", "是否取消该服务订单？", new String[]{"否", "是"},
                    new UIAlertView.OnAlertViewClickListener() {
                        @Override
                        public void OnAlertViewClick(int index) {
                            switch (index) {
                                case 1:
                                    orderCancel(bean.id);
                                    break;
                            }
                        }
                    });
        } else if (view.getId() == R.id.btn_pay) {//立即付款
            Bundle bundle = new Bundle();
            bundle.putSerializable("ServiceOrderBean", bean);
            bundle.putString("flag", "service");
            changeViewForResult(PayActivity.class, bundle, PAY);
        } else if (view.getId() == R.id.btn_refund) {//退款
            // Only the warning text depends on the status; both dialogs send a refund carrying the
            // order's current status.
            if (bean.status.equals("unconfirmed")) {
                UIAlertView.showAlertView(this, "温馨提示", "商家已确认完成该服务，您是否仍要退款？", new String[]{"否", "是"},
                        new UIAlertView.OnAlertViewClickListener() {
                            @Override
                            public void OnAlertViewClick(int index) {
                                switch (index) {
                                    case 1: // 确定按钮的index
                                        refund(bean);
                                        break;
                                }
                            }
                        });
            }else{
                UIAlertView.showAlertView(this, "温馨提示", "未处理订单请求退款则直接退款,是否退款", new String[]{"否", "是"},
                        new UIAlertView.OnAlertViewClickListener() {
                            @Override
                            public void OnAlertViewClick(int index) {
                                switch (index) {
                                    case 1: // 确定按钮的index
                                        refund(bean);
                                        break;
                                }
                            }
                        });
            }
        } else if (view.getId() == R.id.btn_comment) {//评价
            // The comment screen opens only while commentStatus is 0; alertCommentStatus sets it
            // to 1 when that screen returns OK.
            if (bean.commentStatus == 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("ServiceOrderBean", bean);
                changeViewForResult(ServiceCommentActivity.class, bundle, REQUEST_CODE);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                alertCommentStatus();
            } else if (requestCode == PAY) {
                alertStatus("pending");
            } else if (requestCode == REQUEST_ITEAM) {
                // The detail screen reports what happened through "isCode": 513 is handled like a
                // finished comment, and 514 like a finished payment (status "pending").
                int code = data.getIntExtra("isCode", 0);
                if (code == 513) {
                    alertCommentStatus();
                } else if (code == 514) {
                    alertStatus("pending");
                }
            } else if (requestCode == DAICHULI_REQUEST_CODE) {
                // After commenting from the complete flow, the tab at index 5 is selected through
                // the strip's page listener, which reloads that tab's list.
                pst_tab.pageListener.onPageSelected(5);
            }
        }else{
            if (requestCode == REQUEST_ITEAM){
                // The detail screen's non-OK result code is passed to onSuccess in place of a
                // request code, so a result equal to one of the HTTP codes runs that branch; for
                // example, result 3 marks the order "canceled".
                onSuccess(resultCode, 200, null, null);
            }
        }

    }

    private void alertCommentStatus() {
        mClickPos = clickedPos();
        if (mClickPos == -1) return;
        ServiceOrderBean orderBean = mList.get(mClickPos);
        orderBean.commentStatus = 1;
        orderBean.msgStatus = true;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // A first-page load clears the list when its last pending reply arrives, so a refresh or
        // tab change replaces the rows instead of adding to them.
        if (what == GET_ORDER_LIST_CODE) {
            // A first-page load clears the list when its last pending reply arrives, so a refresh
            // or tab change replaces the rows instead of adding to them.
            if (listLoadsPending > 0) {
                listLoadsPending--;
            }
            // Example: a refresh is started while a tab-change load is still out, giving pending 2
            // and the flag set. The first reply drops pending to 1 and returns unused. The second
            // drops it to 0, clears the list and adds its results.
            if (clearOnLastLoad) {
                if (listLoadsPending > 0) {
                    return;
                }
                clearOnLastLoad = false;
                mList.clear();
            }
            ServiceOrderEntity entity = (ServiceOrderEntity) bean;
            // The server's next value becomes the next page to request; null stops paging at
            // getServiceOrderList.
            pageNum = entity.next;
            mList.addAll(entity.results);
            mAdapter.notifyDataSetChanged();
            ptl_layout.refreshComplete();
        } else if (what == ORDER_CANCEL) {
            alertStatus("canceled");
        } else if (what == REFUND) {
            mClickPos = clickedPos();
            if (mClickPos == -1) return;
            ServiceOrderBean orderBean = mList.get(mClickPos);
            // On the all-orders tab, "pending" becomes "refunded" and "unconfirmed" becomes
            // "in_refund", and any other status is left as is. On a filtered tab the row no longer
            // fits and is removed.
            if (TextUtils.isEmpty(this.status)) {
                if (orderBean.status.equals("pending")){
                    orderBean.status = "refunded";
                    orderBean.msgStatus = true;
                } else if (orderBean.status.equals("unconfirmed")) {
                    orderBean.msgStatus = true;
                    orderBean.status = "in_refund";
                }

            }else{
                mList.remove(mClickPos);
            }
            mAdapter.notifyDataSetChanged();
        } else if (what == COMPLETE) {
            mClickPos = clickedPos();
            if (mClickPos == -1) return;
            Bundle bundle = new Bundle();
            bundle.putSerializable("ServiceOrderBean", mList.get(mClickPos));
            // The comment screen opens with DAICHULI_REQUEST_CODE, whose OK result later switches
            // to tab index 5, and then the row is marked "completed".
            changeViewForResult(ServiceCommentActivity.class, bundle, DAICHULI_REQUEST_CODE);
            alertStatus("completed");
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // Only list failures decrement the count; clearOnLastLoad is left as is, so a pending
        // clear waits for the next list reply.
        if (what == GET_ORDER_LIST_CODE && listLoadsPending > 0) {
            listLoadsPending--;
        }
        ptl_layout.refreshComplete();
    }

    /**
     * Here the status argument is the order's new status; this.status is the tab filter, and when
     * it is non-empty the row is dropped instead.
     */
    private void alertStatus(String status) {
        mClickPos = clickedPos();
        if (mClickPos == -1) return;
        ServiceOrderBean orderBean = mList.get(mClickPos);
        if (TextUtils.isEmpty(this.status)) {
            orderBean.status = status;
            orderBean.msgStatus = true;
        }else{
            mList.remove(mClickPos);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Example: the picked order was at row 4, and a refresh moved it to row 2, so this returns 2.
     * If the refresh dropped it, this returns -1 and callers skip the update.
     */
    private int clickedPos() {
        if (mClickPos == -1) return -1;
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(mList.get(i).id, mClickId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows a non-cancelable loading HUD and posts the order id; the reply arrives in onSuccess as
     * ORDER_CANCEL.
     */
    private void orderCancel(String orderId) {
        SimpleHUD.showLoadingMessage(this, false);
        RequestParams params = new RequestParams();
        params.add("id", orderId);
        HttpClients.getInstance(this).orderCancel(params, new JSONHttpResponseHandler<>(this, BaseBean.class, ORDER_CANCEL));
    }

    private void complete(String orderId) {
        SimpleHUD.showLoadingMessage(this, false);
        RequestParams params = new RequestParams();
        params.add("id", orderId);
        HttpClients.getInstance(this).complete(params, new JSONHttpResponseHandler<>(this, BaseBean.class, COMPLETE));
    }

    private void refund(ServiceOrderBean orderBean) {
        SimpleHUD.showLoadingMessage(this, false);
        RequestParams params = new RequestParams();
        params.add("id", orderBean.id);
        // The current status is sent along with the id, so the server receives the same status the
        // refund dialog was chosen by.
        params.add("status", orderBean.status);
        HttpClients.getInstance(this).refund(params, new JSONHttpResponseHandler<>(this, BaseBean.class, REFUND));
    }

    private void remind(String orderId) {
        SimpleHUD.showLoadingMessage(this, false);
        RequestParams params = new RequestParams();
        params.add("id", orderId);
        // No response class is given, so no bean is parsed for this reply.
        HttpClients.getInstance(this).remind(params, new JSONHttpResponseHandler<>(this, null, REMIND));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mClickPos = position;
        ServiceOrderBean bean = mList.get(position);
        mClickId = bean.id;
        // msgStatus is set before the detail screen opens, and the row is redrawn after
        // changeViewForResult returns.
        bean.msgStatus = true;
        Bundle bundle = new Bundle();
        bundle.putString("flag", "flag_user");
        bundle.putSerializable("ServiceOrderBean", bean);
        bundle.putString("order_role", "buyer");
        changeViewForResult(OrderDetailsActivity.class, bundle, REQUEST_ITEAM);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so the reload can touch views;
     * any JpushBean reloads from page 1.
     */
    public void onEventMainThread(JpushBean event) {
        pageNum = 1;
        getServiceOrderList();
    }

    /**
     *收藏数据listview
     */
    private class CollectionAdapter extends HBSBaseAdapter<CollectionBean> {

        public CollectionAdapter(Context mContext, List<CollectionBean> mList) {
            super(mContext, mList);
        }

        /**
         * Reuses convertView when one is given; the list items come from list_data, passed in
         * through the constructor.
         */
        @Override
        protected View makeView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.collection_item, null);
            }
            ImageView iv_logo = getViewById(convertView, R.id.civ_user_img);
            TextView tv_name = getViewById(convertView, R.id.tv_name);
            CollectionBean bean = mList.get(position);
            tv_name.setText(bean.title);
            ImageUtil.displayImage(MyBuyServiceActivity.this, bean.iconUrl, iv_logo);
            return convertView;
        }
    }
}
