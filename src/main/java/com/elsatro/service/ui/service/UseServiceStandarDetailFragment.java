/*
 * Shows a paged list of services for one standard and opens ServiceDetailActivity when a row is
 * tapped. The standard is identified by the id taken from the StandardBean argument. Requests go
 * out through HttpClients with request code GET_LIST_CODE, and onSuccess and onFail route
 * responses by that code. The inherited pageNum drives paging: it holds the page to request next
 * and becomes null once the server reports no next page. After that, requests are replaced by a
 * toast.
 */
package com.elsatro.service.ui.service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.ReleaseServiceAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.entity.ServiceEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui2.ServiceDetailActivity;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UseServiceStandarDetailFragment extends ElsaTroBaseFragment implements AdapterView.OnItemClickListener{
	
	/**
	 * Request code passed to the response handler so the callbacks can pick out this list
	 * response.
	 */
	private final int GET_LIST_CODE = 2;
	
	private List<ServiceBean> mList;
	
	private ListView lv_service;
	
	private ReleaseServiceAdapter mAdapter;
	
	private PtrClassicFrameLayout ptl_layout;
	
	
	private String id;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in rootView and reused when the view is recreated. It must be
		// detached from any previous parent before it is returned, because Android rejects adding
		// a view that already has a parent.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_service_list, null);
			initView(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
		return rootView;
	}
	
	
	private void initView(View rootView){
		lv_service = (ListView) rootView.findViewById(R.id.lv_service);
		lv_service.setPadding(0, 0, 0, 0);
		ptl_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptl_layout);
		ptl_layout.setPtrHandler(new PtrDefaultHandler2() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull-down restarts from page 1, so onSuccess sees pageNum 1 and clears the old
				// rows before adding the new ones.
				pageNum = 1;
				getUseServiceList();
			}
			
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// Load-more ends the pull indicator right away and then requests the page
				// currently held in pageNum.
				frame.refreshComplete();
				getUseServiceList();
			}
			
		});
		mList = new ArrayList<ServiceBean>();
		mAdapter = new ReleaseServiceAdapter(getActivity(), mList);
		lv_service.setAdapter(mAdapter);
		lv_service.setOnItemClickListener(this);
		Bundle bundle = getArguments();
		// Without arguments, id stays null.
		if(bundle != null){
			id = ((StandardBean)bundle.getSerializable(StandardBean.KEY)).id;
		}
		// Loads the first page as soon as the views and adapter are set up.
		getUseServiceList();
	}
	
	private void getUseServiceList(){
		if(pageNum != null){
			RequestParams params = new RequestParams();
			params.add("baseId", id);
			params.add("page", pageNum + "");
			HttpClients.getInstance(getActivity()).getUseServiceList(params, new JSONHttpResponseHandler<ServiceEntity>(this, ServiceEntity.class, GET_LIST_CODE));
		}else{
			PromptManager.showToast(getActivity(), "没有更多数据");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("ServiceBean", mList.get(position));
		changeView(ServiceDetailActivity.class, bundle);
	}
	
	@Override
	public void onSuccess(int what, int status, String responeString,
			BaseBean bean) {
		super.onSuccess(what, status, responeString, bean);
		if(what == GET_LIST_CODE){
			// pageNum still holds the page just requested, so only a page-1 response replaces the
			// rows and later pages append. For example, a refresh requests page 1 and the reply's
			// next is 2. The list is cleared and refilled, and the next load-more requests page 2.
			if(pageNum != null && pageNum == 1){
				mList.clear();
			}
			ServiceEntity mEntity = (ServiceEntity) bean;
			pageNum = mEntity.next;
			mList.addAll(mEntity.results);
			mAdapter.notifyDataSetChanged();
			ptl_layout.refreshComplete();
		}
	}
	
	@Override
	public void onFail(int what, int status, String responeString,
			AppException ex) {
		super.onFail(what, status, responeString, ex);
		if(what == GET_LIST_CODE){
			// On failure only the pull indicator is reset. The rows and pageNum stay, so the same
			// page is requested again next time.
			ptl_layout.refreshComplete();
		}
	}
}
