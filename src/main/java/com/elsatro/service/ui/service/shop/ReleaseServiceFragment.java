/*
 * Lists the services a shop has released, loaded page by page for the user id in the arguments,
 * and opens ServiceDetailActivity for a tapped row. Pull-down refresh is disabled. The first page
 * loads when the view is first built, and later pages load on load-more. The inherited pageNum
 * holds the page to request and becomes null once a response has no next page, after which
 * load-more only shows a toast. Requests carry no request code, so every success or failure
 * callback is handled as a service page response.
 */
package com.elsatro.service.ui.service.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.MyReleaseServiceAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.entity.ServiceEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui2.ServiceDetailActivity;
import com.elsatro.service.utils.ListviewUtils;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ReleaseServiceFragment extends ElsaTroBaseFragment implements AdapterView.OnItemClickListener{
	
	private PtrClassicFrameLayout ptl_layout;
	
	private ListView list_data;
	
	private List<ServiceBean> mList;
	
	private MyReleaseServiceAdapter mAdapter;
	
	public static ReleaseServiceFragment newInstance(Bundle bundle){
		ReleaseServiceFragment fragment = new ReleaseServiceFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is inflated once and reused. It is detached from any old parent first, because
		// a view can have only one parent.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_dynamic,null);
			initView(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
		return rootView;
	}
	
	private void initView(View rootView){
		ptl_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptl_layout);
		ptl_layout.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Returning false disables pull-down refresh, leaving load-more as the only
				// gesture that fetches.
				return false;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				getShopServiceList();
			}
		});
		list_data = (ListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
		mList = new ArrayList<ServiceBean>();
		mAdapter = new MyReleaseServiceAdapter(getActivity(),mList);
		list_data.setAdapter(mAdapter);
		list_data.setOnItemClickListener(this);
		ListviewUtils.setEmptyViewText(getActivity(), list_data, getString(R.string.shop_rs_tip));
		// Fetches the first page as soon as the list and adapter exist, so the response has
		// somewhere to go.
		getShopServiceList();
		setLoadViewHelper(ptl_layout);
	}
	
	private void getShopServiceList(){
		if(pageNum!= null){
			RequestParams params = new RequestParams();
			params.add("page",String.valueOf(pageNum));
			params.add("userId", getArguments().getString("id"));
			HttpClients.getInstance(getActivity()).getShopServiceList(params, new JSONHttpResponseHandler<ServiceEntity>(this, ServiceEntity.class));
		}else{
			PromptManager.showToast(getActivity(),"没有更多数据");
			// Closes the load-more indicator here, because no response will arrive to close it.
			ptl_layout.refreshComplete();
		}
	}
	
	@Override
	public void onSuccess(int what, int status, String responeString,BaseBean bean) {
		super.onSuccess(what, status, responeString, bean);
		// pageNum still equals the page just requested, so a page-1 reply clears the old rows and
		// later pages append. For example, a next of 3 after page 2 makes the following load-more
		// ask for page 3, and a null next stops paging.
		if(pageNum != null && pageNum == 1){
			mList.clear();
		}
		ServiceEntity serviceEntity = (ServiceEntity) bean;
		pageNum= serviceEntity.next;
		mList.addAll(serviceEntity.results);
		mAdapter.notifyDataSetChanged();
		ptl_layout.refreshComplete();
	}
	
	@Override
	public void onFail(int what, int status, String responeString, AppException ex) {
		super.onFail(what, status, responeString, ex);
		// Any failure shows the error view; clicking it shows loading and retries the page pageNum
		// still holds.
		showError(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				getShopServiceList();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped ServiceBean is passed whole as a Serializable under "ServiceBean".
		ServiceBean serviceBean = mList.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ServiceBean", serviceBean);
		changeView(ServiceDetailActivity.class,bundle);
	}
}
