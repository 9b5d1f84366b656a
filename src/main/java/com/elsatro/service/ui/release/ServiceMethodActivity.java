/*
 * Lets the user choose between online and offline service for a release flow, with the mode
 * decided by the value read from the intent bundle under KEY_TITLE. When that value equals
 * FLAG_SERVICE, the title and labels are shortened, and a mode click first shows a one-time guide
 * dialog. The guide is tracked in the InstallEntity cached by ACache. After the guide, the click
 * requests the personal standard list and opens ReleaseServiceActivity only if the count is
 * positive. Any other flag value opens ReleaseNewStandardActivity straight away. The chosen mode
 * travels under KEY_ONLINE in each case.
 */
package com.elsatro.service.ui.release;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.GuidePagerAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.entity.InstallEntity;
import com.elsatro.service.bean.entity.StandardEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.io.File;

public class ServiceMethodActivity extends ElsaTroBaseActivity implements View.OnClickListener{

	public static final String FLAG_SERVICE_STANDARD = "service_standard";
	public static final String FLAG_SERVICE = "service";

	public static final String KEY_ONLINE = "isOnline";
	public static final String KEY_TITLE = "title";

	private Button btn_online;
	private Button btn_offline;

	private TextView tv_service_title;

	/**
	 * Holds "0" for online or "1" for offline. It is set on each click and read again in onSuccess
	 * when the list response arrives, so it must be assigned before getStandardList runs.
	 */
	private String type;

	/**
	 * Compared with FLAG_SERVICE in onCreate, initView and onClick to pick between the service
	 * flow and the standard flow.
	 */
	private String flag;

	/**
	 * Request code given to the response handler and matched again in the switch in onSuccess.
	 */
	private final int GET_STANDARD_LIST_CODE = 1;

	private String title = "服务标准发布－服务方式";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_method);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			flag = bundle.getString(KEY_TITLE);
		}
		// In the service flow, every occurrence of 标准 is removed from the default title.
		if (flag.equals(FLAG_SERVICE)) title = title.replace("标准", "");
		setTitle(title);
		setRightIcon(R.mipmap.icon_close);
		initView();
	}

	private void initView() {
		btn_online = (Button) findViewById(R.id.btn_online);
		btn_offline = (Button) findViewById(R.id.btn_offline);

		tv_service_title = (TextView) findViewById(R.id.tv_service_title);

		btn_online.setOnClickListener(this);
		btn_offline.setOnClickListener(this);
		tv_service_title.setOnClickListener(this);

		if (flag.equals(FLAG_SERVICE)) {
			// The same shortening is applied to the texts already in the layout, so the service
			// flow shows the wording without that substring.
			tv_service_title.setText(tv_service_title.getText().toString().replace("此标准适用", "您"));
			btn_online.setText(btn_online.getText().toString().replace("标准", ""));
			btn_offline.setText(btn_offline.getText().toString().replace("标准", ""));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// The close icon set in onCreate finishes ReleaseIndexActivity through AppManager as
			// well as this screen.
			case R.id.btn_rightmenu:
				AppManager.getAppManager().finishActivity(ReleaseIndexActivity.class);
				finish();
				break;
			case R.id.btn_online:
				type = "0";
				Bundle bundle = new Bundle();
				bundle.putString(KEY_ONLINE, type);
				if (flag.equals(FLAG_SERVICE)) {
					// An empty isFirstGuideService, or no cached InstallEntity, means the guide
					// has not been seen yet. showGuide calls getStandardList itself on dismiss, so
					// both branches end in exactly one list request.
					InstallEntity entity = (InstallEntity)ACache.get(this).getAsObject("InstallEntity");
					if (entity == null || TextUtils.isEmpty(entity.getIsFirstGuideService())) showGuide();
					else getStandardList();
				} else {
					// The standard flow skips the guide and the count check and forwards only the
					// mode.
					changeView(ReleaseNewStandardActivity.class, bundle);
				}
				break;

			case R.id.btn_offline:
				type = "1";
				Bundle bundle2 = new Bundle();
				bundle2.putString(KEY_ONLINE, type);
				if (flag.equals(FLAG_SERVICE)) {
					InstallEntity entity2 = (InstallEntity)ACache.get(this).getAsObject("InstallEntity");
					if (entity2 == null || TextUtils.isEmpty(entity2.getIsFirstGuideService())) showGuide();
					else getStandardList();
				} else {
					changeView(ReleaseNewStandardActivity.class, bundle2);
				}
				break;
		}
	}

	/**
	 * Asks for page 1 with flag 2 and type 0, sent as strings here. Only the result count is used,
	 * as a check that the user has at least one standard.
	 */
	private void getStandardList() {
		SimpleHUD.showLoadingMessage(this, true);
		RequestParams params = new RequestParams();
		params.put("page", "1");
		params.put("flag", "2");
		params.put("type", "0");
		HttpClients.getInstance(this).getPersonalStandardList(params, new JSONHttpResponseHandler<>(ServiceMethodActivity.this, StandardEntity.class, GET_STANDARD_LIST_CODE));
	}

	private void showGuide() {
		// Uses a translucent, title-less theme so the pager can overlay the screen;
		// FLAG_DIM_BEHIND then darkens the activity behind it.
		final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		View contentView = LayoutInflater.from(this).inflate(R.layout.view_pop_viewpager, null);
		ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
		// The guide has five pages, one per image resource.
		GuidePagerAdapter mAdapter = new GuidePagerAdapter(this, new int[]{R.mipmap.ic_service_1, R.mipmap.ic_service_2, R.mipmap.ic_service_3, R.mipmap.ic_service_4, R.mipmap.ic_service_5});
		mAdapter.setCloseListener(new GuidePagerAdapter.CloseListener() {
			@Override
			public void close() {
				// Dismissing from the adapter's close callback fires the dismiss listener below.
				mDialog.dismiss();
			}
		});
		viewPager.setAdapter(mAdapter);

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on any dismissal, including the close callback or the back key. Storing any
				// non-empty marker makes later clicks skip the guide, and a new InstallEntity is
				// created when none is cached.
				InstallEntity entity = (InstallEntity)ACache.get(ServiceMethodActivity.this).getAsObject("InstallEntity");
				if (entity == null) entity = new InstallEntity();
				entity.setIsFirstGuideService("isFirst");
				ACache.get(ServiceMethodActivity.this).put("InstallEntity", entity);

				// Fetches the list only after the guide closes, so the count check follows the
				// guide.
				getStandardList();
			}
		});
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialog.setContentView(contentView);
		mDialog.show();
	}

	@Override
	public void onSuccess(int what, int status, String responeString, BaseBean bean) {
		super.onSuccess(what, status, responeString, bean);
		switch (what) {
			case GET_STANDARD_LIST_CODE:
				StandardEntity entity = (StandardEntity) bean;
				// A positive count lets the flow continue with the mode from the last click; zero
				// or a negative count leaves the user here with a toast.
				if (entity.count > 0) {
					Bundle bundle = new Bundle();
					bundle.putString(KEY_ONLINE, type);
					changeView(ReleaseServiceActivity.class, bundle);
				} else {
					PromptManager.showToast(this, "请确认您已经购买服务标准或已发布服务标准，若未有服务标准，请先行设置");
				}
				break;
		}
	}

	@Override
	public void onFail(int what, int status, AppException ex, File file) {
		// Nothing beyond the base handling happens on failure.
		super.onFail(what, status, ex, file);
	}
}
