/*
 * Shows a paged list of orders filtered by the status string in the fragment's arguments.
 * Pull-down (and every resume) sets pageNum to 1 and reloads, while pull-up asks for whatever page
 * the last response named as next. Both go through getActiveOrderList, and the replies arrive in
 * onSuccess or onFail tagged with a what code that marks them as first-page or next-page. The
 * pendingMore and staleMore counters let next-page replies that a newer first-page request has
 * overtaken be dropped, so they are not appended to the freshly cleared list.
 */
package com.elsatro.service.ui2.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.ApplyOrderAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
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
 * 查询子项
 * 
 */
public class QueryListFrament extends ElsaTroBaseFragment implements AdapterView.OnItemClickListener{

	private PinnedSectionListView lv_orders;

	private PtrClassicFrameLayout ptl_layout;

	private ApplyOrderAdapter mAdapter;

	private List<OrderBean> mList;

	private String status;

	private final int GET_ORDERS_CODE = 1;

	private final int REQUEST_CODE = 2;

	private final int GET_FIRST_PAGE_CODE = 3;

	// Next-page requests still in flight, and how many of them were overtaken by a page-1 request.
	private int pendingMore;

	/**
	 * Count of in-flight next-page replies still to be discarded; e.g. with pendingMore at 2, a
	 * refresh sets this to 2 and the next two next-page replies are ignored.
	 */
	private int staleMore;


	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across view recreation, so inflation and reading status happen once;
		// status must be set before any request since it is sent as a parameter.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_querylist, null);
			this.initView(rootView);
			status = this.getArguments().getString("status");
		}
		// A reused view may still be attached to its old container, and onCreateView must return a
		// view with no parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView(View view) {
		mList = new ArrayList<>();
		ptl_layout = (PtrClassicFrameLayout) view.findViewById(R.id.ptl_layout);
		lv_orders = (PinnedSectionListView) view.findViewById(R.id.list_data_section);
		lv_orders.setShadowVisible(false);
		mAdapter = new ApplyOrderAdapter(getActivity(),mList);
		lv_orders.setAdapter(mAdapter);
		lv_orders.setOnItemClickListener(this);

		ptl_layout.setPtrHandler(new PtrDefaultHandler2() {

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// The indicator is closed at once; pageNum already holds the next page stored by
				// the last success.
				frame.refreshComplete();
				getActiveOrderList();
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pageNum = 1;
				getActiveOrderList();

			}
		});
		ListviewUtils.setEmpView(getActivity(), lv_orders, R.mipmap.pic_order_nodd);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted so autoRefresh runs after layout; it fires onRefreshBegin, so each resume reloads
		// page 1.
		ptl_layout.post(new Runnable() {

			@Override
			public void run() {
				ptl_layout.autoRefresh();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The position indexes mList directly, the same list the adapter shows.
		bundle.putSerializable("orderBean", mList.get(position));
		bundle.putString("title", AcquiringActivity.TITLES[5]);
		changeViewForResult(OrdersDetailsActivity.class, bundle, REQUEST_CODE);
	}

	/**
	 * 下拉刷新
	 */
	public void onRefresh(){
        //页数置为1 刷新
        pageNum = 1;
		getActiveOrderList();
	}

	 //获取申请订单列表
	 private void getActiveOrderList() {
		// pageNum becomes null when a reply carries no next page, which ends paging with a toast.
		if (pageNum != null) {			
			RequestParams params = new RequestParams();
	        params.put("page",pageNum);
	        params.add("status", status);
	        // Page 1 gets its own code so onSuccess knows to replace rather than append.
	        int what = pageNum == 1 ? GET_FIRST_PAGE_CODE : GET_ORDERS_CODE;
	        if (what == GET_FIRST_PAGE_CODE) {
	        	// Every next-page request still in flight now belongs to the old list and is
	        	// marked stale.
	        	staleMore = pendingMore;
	        } else {
	        	pendingMore++;
	        }
	        HttpClients.getInstance(getActivity()).getActiveAcquirerList(params, new JSONHttpResponseHandler<OrderEntity>(this, OrderEntity.class, what));
		}else {
			PromptManager.showToast(getActivity(), "没有更多数据");
			ptl_layout.refreshComplete();
		}
	}

	@Override
	public void onSuccess(int what, int status, String responeString,
			BaseBean bean) {
		super.onSuccess(what, status, responeString, bean);
		LogUtils.debug("test", "成功：" + responeString);
		ptl_layout.refreshComplete();
		if (what == GET_ORDERS_CODE || what == GET_FIRST_PAGE_CODE) {
			if (what == GET_ORDERS_CODE) {
				// Each next-page reply, kept or dropped, lowers pendingMore so the two counters
				// stay matched.
				pendingMore--;
				if (staleMore > 0) {
					staleMore--;
					return;
				}
			}
			if (what == GET_FIRST_PAGE_CODE) {
				// Only a first-page reply clears the list, so page 1 replaces the contents and
				// later pages append.
				mList.clear();
			}
			OrderEntity entity = (OrderEntity) bean;
			mList.addAll(entity.results);
			// The server's next page is kept for the following load-more; null stops it.
			pageNum = entity.next;
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFail(int what, int status, String responeString, AppException ex) {
		super.onFail(what, status, responeString, ex);
		LogUtils.debug("test", "失败：" + responeString);
		ptl_layout.refreshComplete();
		// A failed next-page reply still has to be counted off both counters; a failed first page
		// leaves the list unchanged.
		if (what == GET_ORDERS_CODE) {
			pendingMore--;
			if (staleMore > 0) {
				staleMore--;
			}
		}
	}
}
