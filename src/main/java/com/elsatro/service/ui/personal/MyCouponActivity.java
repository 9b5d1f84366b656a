/*
 * Shows a paged list of coupons fetched from the server, reloading page 1 on every resume and
 * adding further pages on load-more. The refresh handler, getData and onSuccess share the
 * inherited pageNum and the refreshing flag. getData sends pageNum, and onSuccess stores the
 * reply's next page there; after a refresh, the first page replaces the rows instead of being
 * appended. The launching intent's "bundle" extra sets activity_from, which picks the title and
 * decides whether tapping a coupon returns it to the caller.
 */
package com.elsatro.service.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CouponBean;
import com.elsatro.service.bean.entity.CouponEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends ElsaTroBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * onSuccess reads a reply with this code as a count reply, not a list page. The list request
	 * in getData builds its handler without passing a code.
	 */
	private int GET_COUPON_COUNT_REQUEST_CODE = 0x112;
	private PtrClassicFrameLayout pcfl_refresh;
	private ListView lv_coupons;
	private CouponAdapter mAdapter;
	private List<CouponBean> list_data = new ArrayList<CouponBean>();
	/**
	 * Set only by onRefreshBegin and cleared by the next successful list reply, so one reply
	 * replaces the rows and later load-more pages append.
	 */
	private boolean refreshing = false;
	private int type = 1;
	public static final String ACTIVITY_FROM = "activity_from";
	private int activity_from = 1; // Default 1 ,which from my discount coupons

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupon);
		// Expects the launching intent to carry a "bundle" extra. If its ACTIVITY_FROM entry is
		// absent, getInt yields 0, which takes the second title and makes row taps do nothing.
		Bundle args = getIntent().getBundleExtra("bundle");
		activity_from = args.getInt(ACTIVITY_FROM);
		initView();
		if (activity_from == 1) {
			setTitle("代金券");
		} else {
			setTitle("可用的代金券");
		}
		setRightText("去领券");
	}

	private void initView() {
		lv_coupons = (ListView) findViewById(R.id.lv_coupons);
		pcfl_refresh = (PtrClassicFrameLayout) findViewById(R.id.pcfl_refresh);
		mAdapter = new CouponAdapter(this, list_data);
		lv_coupons.setAdapter(mAdapter);
		lv_coupons.setOnItemClickListener(this);
		pcfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				getData();
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh restarts from page 1 and drops the loaded rows when that page arrives,
				// so the first page is not appended after stale rows.
				pageNum = 1;
				refreshing = true;
				getData();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// autoRefresh starts the frame's onRefreshBegin, so every resume, including the first,
		// reloads from page 1.
		pcfl_refresh.post(new Runnable() {
			@Override
			public void run() {
				pcfl_refresh.autoRefresh();
			}
		});
	}

	private void getData() {
		RequestParams params = new RequestParams();
		// pageNum is null once a reply reported no next page. A further load-more then only stops
		// the spinner and shows a toast instead of sending a request.
		if (pageNum != null) {
			params.add("page", "" + pageNum);
			HttpClients.getInstance(this).getCouponsList(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class));
		} else {
			pcfl_refresh.refreshComplete();
			PromptManager.showToast(getApplicationContext(), "暂无可用的代金券");
		}
	}

	@Override
	public void onSuccess(int what, int status, String responeString, BaseBean bean) {
		super.onSuccess(what, status, responeString, bean);
		LogUtils.info("smarhit", "我的优惠卷:" + responeString);
		LogUtils.info("smarhit", "我的优惠卷 data:" + bean.data);
		// The count comes from the raw JSON's unusedCount and goes back as the "size" result. A
		// body without that key throws JSONException, and no result is set.
		if (what == GET_COUPON_COUNT_REQUEST_CODE) {
			LogUtils.info("smarhit", "我的优惠卷条数:" + responeString);
			JSONObject object;
			try {
				object = new JSONObject(responeString);
				Intent intent = new Intent();
				intent.putExtra("size", object.getInt("unusedCount"));
				setResult(Activity.RESULT_OK, intent);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		} else {
			pcfl_refresh.refreshComplete();
			// An empty body leaves the rows and pageNum unchanged; the spinner has already been
			// stopped above.
			if (!TextUtils.isEmpty(responeString)) {
				CouponEntity entity = JSON.parseObject(responeString, CouponEntity.class);
				// Example: a refresh asks for page 1, and the reply carries next 2 and ten
				// coupons. The rows are cleared and the ten are added, so the next load-more asks
				// for page 2. A null next ends paging.
				pageNum = entity.next;
				if (refreshing) {
					list_data.clear();
					refreshing = false;
				}
				list_data.addAll(entity.results);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFail(int what, int status, String responeString, AppException ex) {
		super.onFail(what, status, responeString, ex);
		// refreshing is not reset here, so after a failed refresh the next successful page still
		// replaces the rows.
		pcfl_refresh.refreshComplete();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_rightmenu:
			changeView(CouponCenterActivity.class, null);
			break;
		}
	}

	/**
	 * Binds coupon rows. Every row gets the same icon_coupon_outdate_bg background and #666666
	 * text colors, whatever the coupon's dates.
	 */
	private class CouponAdapter extends HBSBaseAdapter<CouponBean> {

		public CouponAdapter(Context mContext, List<CouponBean> mList) {
			super(mContext, mList);
		}

		@Override
		protected View makeView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_coupon_item, null);
			}
			LinearLayout layout_mian = getViewById(convertView, R.id.layout_mian);
			TextView tv_title = getViewById(convertView, R.id.tv_title);
			TextView tv_price = getViewById(convertView, R.id.tv_price);
			TextView tv_unit = getViewById(convertView, R.id.tv_unit);
			TextView tv_iscan = getViewById(convertView, R.id.tv_iscan);
			ImageView iv_type = getViewById(convertView, R.id.iv_type);
			TextView tv_time = getViewById(convertView, R.id.tv_time);
			TextView tv_desc = getViewById(convertView, R.id.tv_description);
			CouponBean bean = mList.get(position);
			tv_title.setText(bean.title);
			tv_price.setText("" + bean.amount);
			tv_time.setText("有效期:" + DateUtil.longToString(bean.beginTime, "yyyy-MM-dd HH:mm") + " - " + DateUtil.longToString(bean.endTime, "yyyy-MM-dd HH:mm"));
			// The remainder is count minus deliverCount: count 10 and deliverCount 3 show 3 issued
			// and 7 left.
			tv_desc.setText("当次发放" + bean.deliverCount + "个，剩余" + (bean.count - bean.deliverCount) + "个");
			layout_mian.setBackgroundResource(R.mipmap.icon_coupon_outdate_bg);
			iv_type.setImageResource(R.mipmap.icon_biaozhu_gray);
			tv_price.setTextColor(Color.parseColor("#666666"));
			tv_iscan.setTextColor(Color.parseColor("#666666"));
			tv_unit.setTextColor(Color.parseColor("#666666"));
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CouponBean bean = list_data.get(position);
		// Mode 1 ignores taps. Mode 2 returns the tapped coupon and the current row count to the
		// caller, then closes.
		if (activity_from == 1) {

		} else if (activity_from == 2) {
			Intent intent = new Intent();
			intent.putExtra("CouponBean", bean);
			intent.putExtra("size", list_data.size());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
