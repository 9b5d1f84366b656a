/*
 * Displays one order's details, read-only, from the OrderBean passed under "orderBean" in the
 * intent's "bundle" extra. Images go into a photo grid, and tapping one opens a preview at that
 * position.
 */
package com.elsatro.service.ui2.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroPhotoActivity;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.utils.ActivityUtils;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.widget.WrapHeightGridView;

//<!--问题单详情-->
public class QuestionOrderDetailsActivity extends ElsaTroPhotoActivity implements AdapterView.OnItemClickListener {

	private TextView tv_order_id, tv_applicant_name, tv_apply_roal, tv_giveup_reason, tv_dispatch_time, tv_receive_time, tv_submit_time;

	private GridView gv_photo;

	private LinearLayout layout_main, layout_photo;

	private OrderBean mOrderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_order_details);
		// Without the bundle mOrderBean stays null, and showData then leaves every field at its
		// layout default.
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			mOrderBean = (OrderBean) bundle.getSerializable("orderBean");
		}
		// Views must be looked up before showData writes into them.
		this.initView();
		this.setTitle("问题单详情");
		this.setTitleColors(Color.parseColor("#80090d"));
        this.setStatusBarTint(this, Color.parseColor("#80090d"));
		this.isHiddenRightView(true);
		this.showData();
	}

	private void initView() {
		tv_order_id = (TextView) this.findViewById(R.id.tv_order_id);
		tv_applicant_name = (TextView) this.findViewById(R.id.tv_applicant_name);
		tv_apply_roal = (TextView) this.findViewById(R.id.tv_apply_roal);
		tv_dispatch_time = (TextView) this.findViewById(R.id.tv_dispatch_time);
		tv_receive_time = (TextView) this.findViewById(R.id.tv_receive_time);
		tv_submit_time = (TextView) this.findViewById(R.id.tv_submit_time);
		tv_giveup_reason = (TextView) this.findViewById(R.id.tv_giveup_reason);
		layout_main = (LinearLayout) this.findViewById(R.id.layout_main);
		layout_photo = (LinearLayout) this.findViewById(R.id.layout_photo);
		// The grid is a WrapHeightGridView held through its GridView type.
		gv_photo = (WrapHeightGridView) this.findViewById(R.id.gv_photo);
		gv_photo.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is passed on so the preview starts at that image.
		ActivityUtils.toImagePreviewActivity(this, this.getlistInfo(), position);
	}

	private void showData() {
		if (mOrderBean != null) {
			// An empty or null imageUrls hides the whole photo section; otherwise the string is
			// split by StringUtil.getUrlsList and converted before becoming the grid adapter.
			if (!TextUtils.isEmpty(mOrderBean.imageUrls)) {
				this.setAdapter(gv_photo, this.transformList(StringUtil.getUrlsList(mOrderBean.imageUrls)));
			} else {
				layout_photo.setVisibility(View.GONE);
			}
			tv_order_id.setText(mOrderBean.id);
			tv_applicant_name.setText(mOrderBean.realName);
			tv_apply_roal.setText(mOrderBean.getRole());
			tv_giveup_reason.setText(mOrderBean.comment);
			// The three times are stored as longs and formatted by DateUtil.longToString.
			tv_dispatch_time.setText(DateUtil.longToString(mOrderBean.assignTime));
			tv_receive_time.setText(DateUtil.longToString(mOrderBean.recvTime));
			tv_submit_time.setText(DateUtil.longToString(mOrderBean.commitTime));
		}
	}

}
