/*
 * A fragment that lists services in tabs titled from the service_title string array, paging them
 * with pull-to-refresh and load-more. Tab changes and refreshes reset the inherited pageNum to 1,
 * clear the rows and call getData. onSuccess accepts only replies carrying the current
 * listRequestCode, appends their results and moves pageNum to the reply's next page. Tapping a row
 * opens ServiceDetailActivity in edit mode. tv_ok sends sellers with a shopId to SearchActivity,
 * other sellers get a toast, and non-sellers go to SjroleActivity.
 */
package com.elsatro.service.ui.personal;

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
import com.elsatro.service.adapter.MyReleaseServiceAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.ServiceEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui2.SearchActivity;
import com.elsatro.service.ui2.ServiceDetailActivity;
import com.elsatro.service.ui2.SjroleActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.MyRadioButtons;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * description: 我的-个人中心 我的服务
 */
public class MyReleaseServiceActivity extends ElsaTroBaseFragment implements AdapterView.OnItemClickListener {
	private TextView tv_ok;
	private ListView list_data;
	private PtrClassicFrameLayout pcfl_refresh;
	private MyRadioButtons rb_group;
	private List<ServiceBean> mList;
	private MyReleaseServiceAdapter mAdapter;
	private UserBean mUserBean;
	private int type;
	/** List requests are sent with this code, so only responses for the current tab reach the list. */
	private int listRequestCode;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in rootView and set up only once, so rows, listeners and
		// paging survive the fragment's view being recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_my_release_service, null);
			initView(rootView);
		}
		// A kept view may still be attached to its old container, and Android throws
		// IllegalStateException when a view that has a parent is added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView(View rootView) {
		// Read once, so the shopId check in onClick sees the user as cached when the view was
		// first built.
		mUserBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");
		tv_ok = (TextView) rootView.findViewById(R.id.tv_ok);
		rb_group = (MyRadioButtons) rootView.findViewById(R.id.rb_group);
		List<String> titles = Arrays.asList(getResources().getStringArray(R.array.service_title));
		rb_group.setTitls(titles);
		mList = new ArrayList<ServiceBean>();
		list_data = (ListView) rootView.findViewById(R.id.list_data);
		pcfl_refresh = (PtrClassicFrameLayout) rootView.findViewById(R.id.pcfl_refresh);
		mAdapter = new MyReleaseServiceAdapter(getActivity(), mList);
		list_data.setAdapter(mAdapter);
		list_data.setOnItemClickListener(this);
		tv_ok.setOnClickListener(this);
		rb_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's id, as MyRadioButtons reports it, is sent as the type
				// parameter.
				type = checkedId;
				// Starts at 0, so the first tab selection sends code 1. Each later switch leaves
				// older in-flight replies with a code that onSuccess drops.
				listRequestCode++;
				pageNum = 1;
				mList.clear();
				mAdapter.notifyDataSetChanged();
				getData();
			}
		});

		pcfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				getData();
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pageNum = 1;
				mList.clear();
				mAdapter.notifyDataSetChanged();
				getData();
			}
		});
		// Called after both listeners are registered, so any checked-change event it raises
		// reaches the tab listener, which loads the first page.
		rb_group.setChecked(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_ok:
				if (UserBean.isSeller(getActivity())) {
					if (!TextUtils.isEmpty(mUserBean.shopId)) {
						Bundle bundle = new Bundle();
						bundle.putString("flag", "flag_service_release");
						changeView(SearchActivity.class, bundle);
					} else {
						PromptManager.showToast(getActivity(), "请完善店铺信息");
					}
				} else {
					changeView(SjroleActivity.class, null);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("ServiceBean", mList.get(position));
		bundle.putString("flag", "flag_edit");
		changeView(ServiceDetailActivity.class, bundle);
	}

	private void getData() {
		// pageNum is null after a reply had no next page. Load-more then only stops the spinner
		// and shows a toast.
		if (pageNum != null) {
			RequestParams params = new RequestParams();
			params.add("type", "" + type);
			params.add("page", "" + pageNum);
			HttpClients.getInstance(getActivity()).getMyReleaseServiceList(params,
					new JSONHttpResponseHandler<>(this, ServiceEntity.class, listRequestCode));
		} else {
			pcfl_refresh.refreshComplete();
			PromptManager.showToast(getActivity(), "没有更多的数据了");
		}
	}

	@Override
	public void onSuccess(int what, int status, String responeString, BaseBean bean) {
		super.onSuccess(what, status, responeString, bean);
		if (what != listRequestCode) {
			return;
		}
		SimpleHUD.dismiss();
		pcfl_refresh.refreshComplete();
		// A page-1 response clears again. A response for the previous tab returned above, so it
		// cannot fill the new tab's list. The null check avoids unboxing a null pageNum.
		if (pageNum != null && pageNum == 1) {
			mList.clear();
		}
		LogUtils.info("smarhit", "我发布的服务:" + responeString);
		ServiceEntity entity = (ServiceEntity) bean;
		mList.addAll(entity.results);
		// pageNum advances only after the page-1 check. Example: page 1 replies with next 2, so
		// the rows are cleared and filled, and pageNum becomes 2. Page 2 then appends without
		// clearing.
		pageNum = entity.next;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFail(int what, int status, String responeString, AppException ex) {
		super.onFail(what, status, responeString, ex);
		// Rows and pageNum stay as they were, so the next load-more asks for the same page again.
		pcfl_refresh.refreshComplete();
	}
}
