/*
 * Shows a paged list of orders in a pull-to-refresh list and opens a detail screen for a tapped
 * order. The title from the intent's bundle picks both the request and the detail screen:
 * TITLES[5] loads the active-order list, and any other title loads orders filtered by a status
 * derived from the title. A refresh sets pageNum to 1, while load-more reuses the page number the
 * last response returned. onSuccess clears the list only for page 1, appends the results and
 * stores the server's next page, so a null next makes later loads just show a toast. Results from
 * the detail screen remove or replace the tapped row.
 */
package com.elsatro.service.ui2.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.ApplyOrderAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.entity.OrderEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ListviewUtils;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.PinnedSectionListView;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */
public class OrdersActivity extends ElsaTroBaseActivity implements AdapterView.OnItemClickListener {

    public static final String TITLE = "title";//标题传递值
    /**
     * Tag given to every response handler here and checked in onSuccess, so only order-list
     * responses change mList.
     */
    private final int GET_ORDERS_CODE = 0x01;//请求订单列表
    private final int REQUEST_CODE = 0x02;//打开订单详情的请求码

    private ApplyOrderAdapter mAdapter;
    private PinnedSectionListView lv_orders;

    private String title;//标题
    /**
     * Index of the last tapped row; -1 means no row was tapped, and onActivityResult then leaves
     * mList alone.
     */
    private int position=-1;//记录当前点击的item 位置

    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<OrderBean> mList;

    private PtrClassicFrameLayout ptl_layout; //刷新组件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        Bundle bundle=getIntent().getBundleExtra("bundle");
        if(bundle!=null){
            title=bundle.getString(TITLE);
        }
        initView();
    }

    private void initView(){
        setTitle(title);
        setTitleColors(Color.parseColor("#80090d"));
        setStatusBarTint(this,Color.parseColor("#80090d"));
        isHiddenRightView(true);

        mList=new ArrayList<OrderBean>();

        ptl_layout=(PtrClassicFrameLayout)findViewById(R.id.ptl_layout);
        lv_orders=(PinnedSectionListView) findViewById(R.id.list_data_section);
        lv_orders.setShadowVisible(false);
        lv_orders.setOnItemClickListener(this);
        mAdapter=new ApplyOrderAdapter(this,mList);
        lv_orders.setAdapter(mAdapter);

        //刷新控件
        ptl_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Ends the load-more indicator at once; the page requested is the one the last
                // response stored, e.g. 2 after page 1 arrived with next 2.
                frame.refreshComplete();
                //根据标题来调用不同的接口
                if(title.equals(AcquiringActivity.TITLES[5])){
                    getActiveOrderList();
                }else{
                    getOrderList();
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Restarting at page 1 makes onSuccess clear the old rows before adding the fresh
                // ones.
                pageNum=1;
                //根据标题来调用不同的接口
                if(title.equals(AcquiringActivity.TITLES[5])){
                    getActiveOrderList();
                }else{
                    getOrderList();
                }
            }
        });

        // Posted to the view's queue so the first automatic refresh, which loads page 1 through
        // onRefreshBegin, starts after setup finishes.
        ptl_layout.post(new Runnable() {
            @Override
            public void run() {
                ptl_layout.autoRefresh();
            }
        });

        //listView空数据提示..
        ListviewUtils.setEmpView(this,lv_orders, R.mipmap.pic_order_nodd);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saved so onActivityResult knows which row the detail screen's result belongs to.
        this.position=position;

        Bundle bundle=new Bundle();
        bundle.putSerializable("orderBean",mList.get(position));
        // The TITLES[4] detail screen opens without waiting for a result, so its rows are never
        // changed on return; other titles also pass the title along.
        if(title.equals(AcquiringActivity.TITLES[4])){
            changeView(QuestionOrderDetailsActivity.class,bundle);
        }else{
            bundle.putString(OrdersActivity.TITLE,title);
            changeViewForResult(OrdersDetailsActivity.class,bundle,REQUEST_CODE);
        }

    }

    //根据状态 获取订单信息集合
    private void getOrderList(){
        // A null pageNum means the last response had no next page, so only the spinner is stopped
        // and a toast shown.
        if(pageNum!=null){
            RequestParams params=new RequestParams();
            // The server filters by the status that OrderBean derives from this screen's title.
            params.add("status",OrderBean.getStatus(title));
            params.put("page",pageNum);//添加页数 参数
            HttpClients.getInstance(this).getOrderList(params, new JSONHttpResponseHandler<OrderEntity>(this,OrderEntity.class,GET_ORDERS_CODE));
        }else{
            ptl_layout.refreshComplete();
            PromptManager.showToast(this, "没有更多数据");
        }
    }

    //获取活动订单列表
    private void getActiveOrderList(){
        if(pageNum!=null){
            RequestParams params=new RequestParams();
            params.put("page",pageNum);
            HttpClients.getInstance(this).getActiveAcquirerList(params,new JSONHttpResponseHandler<OrderEntity>(this,OrderEntity.class,GET_ORDERS_CODE));
        }else{
            ptl_layout.refreshComplete();
            PromptManager.showToast(this, "没有更多数据");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_CODE&&resultCode==RESULT_OK){
            // RESULT_OK without data is taken as the order leaving this list, so the tapped row is
            // removed; with data, the returned order replaces it in place.
            if(data==null){//没返回值
                if(position!=-1){
                    mList.remove(position);//移除集合
                    mAdapter.notifyDataSetChanged();//更新适配器
                }
            }else{
                Bundle bundle=data.getBundleExtra("bundle");
                OrderBean orderBean=(OrderBean)bundle.getSerializable("orderBean");//获取返回的订单对象信息
                if(orderBean!=null&&position!=-1){
                    mList.set(position,orderBean);//替换集合对应元素
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean baseBean) {
        super.onSuccess(what, status, responeString, baseBean);
        LogUtils.debug("test","成功："+responeString);
        ptl_layout.refreshComplete();
        if(what==GET_ORDERS_CODE){
            // Only page 1 clears the list, so a refresh replaces the rows while later pages are
            // appended.
            if(pageNum!=null&&pageNum.intValue()==1){
                mList.clear();
            }
            OrderEntity orderEntity=(OrderEntity)baseBean;
            if(orderEntity!=null){
                mList.addAll(orderEntity.results);//添加集合
                mAdapter.notifyDataSetChanged();//更新适配器
                // The stored next page drives the following load-more; a null here stops paging
                // until a refresh resets it to 1.
                pageNum=orderEntity.next;//下一页页数
            }
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException e) {
        super.onFail(what, status, responeString, e);
        LogUtils.debug("test","失败："+responeString);
        // Stops the spinner but leaves pageNum unchanged, so the next refresh or load-more asks
        // for the same page again.
        ptl_layout.refreshComplete();
    }
}
