/*
 * Shows a paged, pull-to-refresh list of requirements beneath a banner header, filtered by a
 * ParameterBean that holds city, fee range, tags, time limit and state. When the view is created
 * it reads the cached city and requests adverts. The list is requested from the advert callbacks,
 * from pull gestures, from onResume when the cached city has changed, and from filters returned by
 * other screens. List responses arrive in onSuccess under LISTCODE, which clears the list on page
 * 1, appends the results and stores the server's next page in pageNum; a null pageNum stops
 * further loading. Returned detail screens may remove the item that was opened.
 */
package com.elsatro.service.ui.found;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.adapter.BannerPagerAdapter;
import com.elsatro.service.adapter.FoundListAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BannerBean;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.bean.entity.RequirementEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.city.CitySelectActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.CenterDrawableTextView;
import com.elsatro.service.widget.MyAdvertView;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页面
 */

public class FoundMainFragment extends ElsaTroBaseFragment implements
		View.OnClickListener, BannerPagerAdapter.ImageOnItemClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request codes used both for activity results and for the response handler; onSuccess
	 * branches on LISTCODE and ADVERTISE, and onActivityResult branches on the other three.
	 */
	public static final int CITYCODE = 0x100;
	public static final int FILTERCODE = 0x2002;
	public static final int CODE = 0x200;
	public static final int LISTCODE = 0x201;
	public static final int ADVERTISE = 0x12;

	private TextView btn_serach;

	private CenterDrawableTextView tv_city;
	private ListView list_view;
	private LinearLayout layout_content;
	private PtrClassicFrameLayout pf_layout;
	private TextView tv_select;
	private TextView tv_empty;
	private MyAdvertView mav_banner;

	private View rootView;

	/**
	 * Backing list shared with mAdapter; responses and onActivityResult change it in place and
	 * then notify the adapter, so the reference must stay the same.
	 */
	private List<RequirementBean> mlist_data;
	private FoundListAdapter mAdapter;
	/**
	 * Current query filter, sent as request parameters and handed to the city and filter screens,
	 * which return a replacement.
	 */
	private ParameterBean mParameterBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once and then reused; detaching it from its old
		// parent lets the same instance be returned again, since a view cannot be added to a
		// second parent.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_found_main, null);
			initView(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView(View rootView) {
		mlist_data = new ArrayList<>();
		mParameterBean = new ParameterBean();

		// The banner comes from a separate layout added as a list header, so every list position
		// is shifted by one (see onItemClick).
		View view = View.inflate(getActivity(), R.layout.layout_adv, null);

		mav_banner = (MyAdvertView) view.findViewById(R.id.mav_banner);
		pf_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pf_layout);
		tv_city = (CenterDrawableTextView) rootView.findViewById(R.id.tv_city);
		btn_serach = (TextView) rootView.findViewById(R.id.btn_serach);
		tv_select = (TextView)rootView.findViewById(R.id.tv_select);
		list_view = (ListView) rootView.findViewById(R.id.list_view);
		tv_empty = (TextView) rootView.findViewById(R.id.tv_empty);

		list_view.addHeaderView(view);
		mAdapter = new FoundListAdapter(getActivity(), mlist_data);
		list_view.setAdapter(mAdapter);
		list_view.setOnItemClickListener(this);

		
		tv_city.setOnClickListener(this);
		tv_select.setOnClickListener(this);
		btn_serach.setOnClickListener(this);
		// Reads a ConfigEntity cached under this key; the label always shows the city, but the
		// location-failure text is kept out of the query.
		ConfigEntity entity = (ConfigEntity) ACache.get(getActivity())
				.getAsObject("ConfigEntity");
		String city = entity.getCity();
		tv_city.setText(city);
		if(!city.equals("定位失败")){
			mParameterBean.city = city;
		}
		
		pf_layout.setViewPager(new ViewPager(getActivity()));
		pf_layout.setPtrHandler(new PtrDefaultHandler2() {
			// Load-more stops the pull animation at once and requests the page that pageNum holds
			// from the last response; pull-down resets to page 1 so onSuccess clears the list
			// first.
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				frame.refreshComplete();
				getRequirementList();
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pageNum = 1;
				getRequirementList();
			}
		});
		getAdvertise();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Picks up a city changed elsewhere: when CACHECITY differs from the label, the query
		// switches to that city and restarts at page 1.
		String city = ACache.get(getActivity()).getAsString("CACHECITY");
		if(!tv_city.getText().toString().equals(city)){
			mParameterBean.city = city;
			pageNum = 1;
			tv_city.setText(city);
			getRequirementList();
		}
		if(!pf_layout.isAutoRefresh()){
			pf_layout.refreshComplete();
		}
	}
	
	
	private void getRequirementList() {
		// A null pageNum means the last response gave no next page; then no request is sent and
		// only a toast is shown.
		if (pageNum != null) {
			tv_empty.setVisibility(View.GONE);
			RequestParams params = new RequestParams();
			// 是否是在线需求 true/false
			if (mParameterBean.onlineAllow) {
				params.put("onlineAllow", mParameterBean.onlineAllow);
			}
			params.add("page", String.valueOf(pageNum));
			// 所在城市
			params.add("city", mParameterBean.city);
			// 费用范围
			params.add("feeRange", mParameterBean.fee_range);
			// 标签字符串
			params.add("tags", mParameterBean.tags);
			// 有效期
			params.add("time", mParameterBean.time_limit);
			// 进行状态
			params.add("onlineState", mParameterBean.onLineState);
			HttpClients
					.getInstance(getActivity())
					.getRequirmentList(
							params,
							new JSONHttpResponseHandler<RequirementEntity>(
									this, RequirementEntity.class, LISTCODE));
		} else {
			PromptManager.showToast(getActivity(), "没有更多数据");
			pf_layout.refreshComplete();
		}
	}

	/**
	 * Clears only the tag filter (empty tags, mTagPostion -1), keeps the other filters, and
	 * reloads from page 1.
	 */
	public void updateData() {
		mParameterBean.tags="";
		mParameterBean.mTagPostion = -1;
		pageNum = 1;
		getRequirementList();
	}


	/**
	 * 获得广告图
	 */
	private void getAdvertise() {
		RequestParams params = new RequestParams();
		params.add("type", "0");
		// The handler is given no bean class, so onSuccess parses the raw advert response string
		// itself.
		HttpClients
				.getInstance(getActivity())
				.getAdvertise(
						params,
						new JSONHttpResponseHandler<BaseBean>(this,
								null, ADVERTISE));
	}

	@Override
	public void onClick(View v) {
		// Every target screen receives the current filter under ParameterBean; the search screen
		// also gets a flag string.
		Bundle bundle;
		bundle = new Bundle();
		bundle.putSerializable("ParameterBean",mParameterBean);
		switch (v.getId()) {
		case R.id.tv_city:
			changeViewForResult(CitySelectActivity.class, bundle, CITYCODE);
			break;
		case R.id.tv_select:
			changeViewForResult(FilterActivity.class, bundle, FILTERCODE);
			break;
		case R.id.btn_serach:
			bundle.putSerializable("flag", "flag_all");
			changeView(ServiceSearchActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	public void onImageItemClick(View view, BannerBean bannerBean, int position,String url) {
		Bundle bundle = new Bundle();
		bundle.putString("title", bannerBean.title);
		bundle.putString("URL", bannerBean.url);
		changeView(WebActivity.class, bundle);
	}

/**
 * Index into mlist_data of the item last opened, or -1; onActivityResult uses it to remove that
 * item.
 */
private int mCurrentPosition = -1;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表首项为广告头部
		mCurrentPosition = position - 1;
		// Position 0 is the banner header; for example, tapping position 3 opens
		// mlist_data.get(2), while tapping the header does nothing.
		if (mCurrentPosition < 0) {
			mCurrentPosition = -1;
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("RequirementBean",
				mlist_data.get(mCurrentPosition));
		changeViewForResult(QuestionActivity.class, bundle, CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Results other than RESULT_OK are ignored.
		 if (Activity.RESULT_OK == resultCode){
		 switch (requestCode) {
		 case CITYCODE:
		 case FILTERCODE:
			if (data!=null) {
				// Both the city and filter screens return the whole ParameterBean under the city
				// extra; it replaces the current filter and the list reloads from page 1.
				mParameterBean = (ParameterBean)data.getSerializableExtra("city");
				tv_city.setText(mParameterBean.city);
				pageNum = 1;
				getRequirementList();
			}
			 break;
		 case CODE:
			 // If the detail screen reports isAccpect, the opened item is removed locally without
			 // a reload.
			 if (data != null && data.getBooleanExtra("isAccpect", false)) {
				 if (mCurrentPosition!=-1) {
					 mlist_data.remove(mCurrentPosition);
				 }
		 	}
			 mAdapter.notifyDataSetChanged();
			 break;
		default:
			break;
		}
		 }
	}

	@Override
	public void onSuccess(int what, int status, String responeString,
			BaseBean bean) {
		if (what==LISTCODE) {
			// A page-1 response replaces the list and later pages append; for example, a refresh
			// requests page 1, the response gives next=2, and load-more then requests page 2 and
			// appends it.
			if (pageNum != null && pageNum == 1) {
				mlist_data.clear();
			}
			pf_layout.refreshComplete();
			RequirementEntity requirementEntity = (RequirementEntity) bean;
			if (requirementEntity != null) {
				// The server's next value becomes the page for the following request, and null
				// ends paging in getRequirementList.
				pageNum = requirementEntity.next;
				mlist_data.addAll(requirementEntity.results);
				mAdapter.notifyDataSetChanged();
				SimpleHUD.dismiss();
				if (mlist_data.size() > 0) {
					tv_empty.setVisibility(View.GONE);
				} else {
					tv_empty.setVisibility(View.VISIBLE);
				}
			}
		}else if(what == ADVERTISE){
			if (!TextUtils.isEmpty(responeString)) {
				// The advert payload's data field holds a JSON array of banners, parsed here from
				// the raw string.
				BaseBean baseBean =	JSON.parseObject(responeString, BaseBean.class);
				if (!TextUtils.isEmpty(baseBean.data)) {
					List<BannerBean> adList = JSON.parseArray(baseBean.data,BannerBean.class);
					// With an empty advert list the banner adapter is left unset.
					if (adList.size()!=0) {
						BannerPagerAdapter mAdapter = new BannerPagerAdapter(getActivity(), adList);
						mAdapter.setImageOnItemClickListener(FoundMainFragment.this);
						mav_banner.setCircleCount(adList.size());
						mav_banner.setAdapter(mAdapter);
					}
				}
			}
			// The first list request is chained after the advert response, so the list loads
			// once that call completes, even with no adverts.
			getRequirementList();
		}
	}

	@Override
	public void onFail(int what, int status, String responeString,
			AppException ex) {
		super.onFail(what, status, responeString, ex);
		// On any failure the empty hint follows whatever is already listed, and the pull animation
		// is stopped.
		if (mlist_data.size() > 0) {
			tv_empty.setVisibility(View.GONE);
		} else {
			tv_empty.setVisibility(View.VISIBLE);
		}
		pf_layout.refreshComplete();
		// A failed advert call still starts the list request, just as the success path does.
		if (what == ADVERTISE) {
			getRequirementList();
		}
	}
}
