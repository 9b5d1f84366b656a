/*
 * Shows a paged, pull-to-refresh list of the user's standards, optionally filtered by a TagBean
 * passed in the bundle. Refreshing resets pageNum to 1. Each response stores entity.next in
 * pageNum, so load-more requests the next page, and a null value stops further requests. Tapping a
 * row either returns it to a caller that started this screen for a result, or opens its detail
 * screen.
 */
package com.elsatro.service.ui.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.MyStandardManagerAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.entity.StandardEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.service.ServiceStandardDetailActivity;
import com.elsatro.service.ui2.StandardTypeActivity;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
* @Description: 标准列表
*/
public class StandardListActivity extends ElsaTroBaseActivity implements AdapterView.OnItemClickListener{

	private ListView lv_data;
	private PtrClassicFrameLayout pcfl_refresh;
	private TextView tv_release_standard;

	private MyStandardManagerAdapter mAdapter;

	private final int GET_STANDARD_LIST_CODE = 1;
	/**
	 * The adapter holds this same list instance, so rows are changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<StandardBean> mList = new ArrayList<>();
	private TagBean mTagBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_standard_list);
		// The starting intent must carry the "bundle" extra; the TagBean inside it may be absent,
		// which leaves the list unfiltered.
		mTagBean = (TagBean)getIntent().getBundleExtra("bundle").getSerializable("TagBean");
		initView();
	}

	private void initView() {
		setTitle("标准列表");
		tv_release_standard = (TextView) findViewById(R.id.tv_release_standard);
		lv_data = (ListView) findViewById(R.id.lv_data);
		mAdapter = new MyStandardManagerAdapter(this, mList);
		lv_data.setAdapter(mAdapter);
		lv_data.setOnItemClickListener(this);
		pcfl_refresh = (PtrClassicFrameLayout) findViewById(R.id.pcfl_refresh);
		pcfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				getStandardList();
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to page 1 makes onSuccess clear the old rows before adding the new
				// ones.
				pageNum = 1;
				getStandardList();
			}
		});
		// Starts the first load through onRefreshBegin, so the list fills without user action.
		pcfl_refresh.autoRefresh();
		tv_release_standard.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_leftmenu:
				finish();
				break;
			case R.id.tv_release_standard:
				changeView(StandardTypeActivity.class, null);
				break;
		}
	}

	private void getStandardList() {
		// A null pageNum means the last response reported no next page. The spinner is stopped and
		// a toast shown instead of sending a request.
		if (pageNum != null) {
			RequestParams params = new RequestParams();
			params.put("page", pageNum);
			params.put("type", 0);
			params.put("flag", 2);

			if (mTagBean != null) {
				// The tag filter is added only when a TagBean was passed in.
				params.put("tagId", mTagBean.id);
			}
			HttpClients.getInstance(this).getPersonalStandardList(params, new JSONHttpResponseHandler<>(this, StandardEntity.class, GET_STANDARD_LIST_CODE));
		} else {
			pcfl_refresh.refreshComplete();
			PromptManager.showToast(this, getString(R.string.non_more));
		}
	}

	@Override
	public void onSuccess(int what, int status, String responeString, BaseBean bean) {
		super.onSuccess(what, status, responeString, bean);
		// Stops the refresh header or footer before the switch, whatever request code arrived.
		pcfl_refresh.refreshComplete();
		switch (what) {
			case GET_STANDARD_LIST_CODE:
				StandardEntity entity = (StandardEntity) bean;
				// For example, a refresh sends page 1, which clears the list and adds the results.
				// If next is 2, load-more sends page 2 and its results are appended. Once next
				// comes back null, the following load-more only shows the toast.
				if (pageNum != null && pageNum == 1) mList.clear();
				mList.addAll(entity.results);
				pageNum = entity.next ;
				mAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onFail(int what, int status, String responeString, AppException ex) {
		super.onFail(what, status, responeString, ex);
		pcfl_refresh.refreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opened for a result (ReleaseServiceActivity's standard picker): hand the row back.
		if (getCallingActivity() != null) {
			// Returns the tapped StandardBean under StandardBean.KEY and ends the screen without
			// opening the detail view.
			setResult(RESULT_OK, new Intent().putExtra(StandardBean.KEY, mList.get(position)));
			finish();
			return;
		}
		// Reuses the incoming bundle, which still holds the TagBean, and adds the row and the
		// "flag_use" marker for the detail screen.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		bundle.putSerializable(StandardBean.KEY, mList.get(position));
		bundle.putString("flag", "flag_use");
		changeView(ServiceStandardDetailActivity.class, bundle);
	}

}
