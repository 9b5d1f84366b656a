/*
 * Collects a paid or free request (a tag, a title, a fee, a description, optional photos, an
 * expiry and a distance) and posts it with the device's current location. The tag comes back from
 * SearchActivity through onActivityResult, the location arrives through the setLocationAddress
 * callback, and the distance comes from a list dialog; each is kept in a field until submit reads
 * it. submit checks the inputs and then either posts straight away or first uploads the photos and
 * posts from the upload callback. The server's reply then opens the payment screen or the order
 * screen.
 */
package com.elsatro.service.ui2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.elsatro.service.R;
import com.elsatro.service.adapter.TextAdapter;
import com.elsatro.service.base.ElsaTroPhotoActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.PayActivity;
import com.elsatro.service.ui.personal.MyTextDialog;
import com.elsatro.service.ui.release.ReleaseIndexActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.MySeekBar;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 服务 - 发布问题
 */
public class PublishRequirementsActivity extends ElsaTroPhotoActivity {

	private EditText et_title, et_money, et_des;
	private TextView tv_distance, tv_distance_select, tv_add_tag, tv_add_topic,
			tv_ok;
	private MySeekBar myseekbar;
	private GridView gv_photo;
	private LinearLayout layout_suan, layout_s_content;
	/**
	 * Given to the response handler as the request code for the release call.
	 */
	private final int RELEASE_REQUEST_CODE = 2;
	private ScrollView sv_view;
	private ImageView iv_arrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_requirements);
		setTitle("发布问题");
		initView();
		// Locating starts at once so that mMapBean is usually set before the user submits, because
		// submit refuses to post without a location.
		startLocation();

		setStatusBarTint(this, Color.parseColor("#f7f7f7"));
		setTitleColors(Color.parseColor("#f7f7f7"));

	}

	private void initView() {
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		findViewById(R.id.view).setVisibility(View.GONE);
		layout_suan = (LinearLayout) findViewById(R.id.layout_suan);
		layout_s_content = (LinearLayout) findViewById(R.id.layout_s_content);
		sv_view = (ScrollView) findViewById(R.id.sv_view);
		myseekbar = (MySeekBar) findViewById(R.id.myseekbar);
		myseekbar.setScrollView(sv_view);
		tv_add_tag = (TextView) findViewById(R.id.tv_add_tag);
		tv_add_topic = (TextView) findViewById(R.id.tv_add_topic);
		et_title = (EditText) findViewById(R.id.et_title);
		et_des = (EditText) findViewById(R.id.et_des);
		gv_photo = (GridView) findViewById(R.id.gv_photo);
		et_money = (EditText) findViewById(R.id.et_money);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_distance_select = (TextView) findViewById(R.id.tv_distance_select);
		tv_ok = (TextView) findViewById(R.id.tv_ok);

		// Gives the photo grid to the photo base class; submit later asks getlistInfo() whether
		// any photos need uploading.
		setAdapterByView(gv_photo);

		tv_add_tag.setOnClickListener(this);
		tv_distance_select.setOnClickListener(this);
		tv_add_topic.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		layout_suan.setOnClickListener(this);
	}

	public static final int CITYCODE = 0X100;
	/**
	 * Request code for picking a tag; onActivityResult matches it to read the chosen TagBean.
	 */
	public static final int CODE_TAG = 0X111;
	/**
	 * Stays null until a tag is returned; submit refuses to post without it, and toRelease sends
	 * its id and level.
	 */
	private TagBean mTagBean;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_ok:
			submit();
			break;
		case R.id.tv_add_tag:
			Bundle bundle = new Bundle();
			bundle.putString("flag", "flag_request_release");
			changeViewForResult(SearchActivity.class, bundle, CODE_TAG);
			break;
		case R.id.tv_distance_select:
			showDialog();
			break;
		case R.id.tv_add_topic:
			changeView(SearchActivity.class, null);
			break;
		case R.id.layout_suan:
			if (layout_s_content.getVisibility() == View.GONE) {
				layout_s_content.setVisibility(View.VISIBLE);
			} else {
				layout_s_content.setVisibility(View.GONE);
			}
			// Adds 180 degrees on every tap, so the arrow flips each time the panel opens or
			// closes; the angle keeps growing (180, 360, 540) but looks the same.
			iv_arrow.setRotation(iv_arrow.getRotation() + 180);
			break;
		default:
			break;
		}
	}

	/**
	 * 付费问题
	 */
	private int type;

	/**
	 * 发布问题
	 */
	private void submit() {
		String title;
		String money;
		// The checks run in order (tag, title, fee, location), and only the first one that fails
		// shows its message.
		if (mTagBean == null) {
			PromptManager.showToast(getApplicationContext(), "请选择类别");
		} else if (TextUtils.isEmpty((title = et_title.getText().toString()))) {
			PromptManager.showToast(getApplicationContext(), "请输入需求的标题");
		} else if (TextUtils.isEmpty((money = et_money.getText().toString()))) {
			PromptManager.showToast(getApplicationContext(), "请输入需求的酬金");
		} else if (mMapBean == null) {
			PromptManager.showToast(getApplicationContext(), "正在定位，请稍后再试");
			// A failed or refused fix is not retried by itself, so locating starts again here.
			startLocation();
		} else {
			try {
				// A fee that parses to zero marks the request as free: "0" or "0.00" gives 0, and
				// "12.5" gives 1. Text that is not a number stops here, before the loading overlay
				// appears.
				type = Double.parseDouble(money) == 0 ? 0 : 1;
			} catch (NumberFormatException e) {
				PromptManager.showToast(getApplicationContext(), "请输入正确的酬金");
				return;
			}
			SimpleHUD.showLoadingMessage(PublishRequirementsActivity.this,
					"发布中...", true);

			// With no photos the request is posted at once with an empty image list; otherwise
			// toRelease runs later from the upload callback.
			if (getlistInfo().size() == 0) {
				toRelease(new ArrayList<String>());
			} else {
				// 上传
				startUpLoadBitmap();
			}

		}
	}

	private void toRelease(List<String> image) {

		RequestParams params = new RequestParams();
		params.add("title", et_title.getText().toString().trim());
		params.add("description", et_des.getText().toString().trim());
		// The image addresses go as a single JSON array string, for example "[]" when there are no
		// photos.
		params.add("imgUrls", JSON.toJSONString(image));

		if (type == 0) {
			// A free request always sends "0", so "0.00" typed by the user is not sent as it was
			// written.
			params.add("fee", "0");
		} else {
			params.add("fee", et_money.getText().toString().trim());
		}

		// Reads the city from the cached ConfigEntity.
		ConfigEntity config = (ConfigEntity) ACache.get(this).getAsObject(
				"ConfigEntity");
		String city = config.getCity();

		params.add("city", city);
		params.put("tagIds", mTagBean.id + "");
		params.put("tagLevel", mTagBean.level);
		params.put("expireTime", myseekbar.getProccess());// 过期时间
		String distanceString = tv_distance.getText().toString();

		// An empty distance label means the dialog was never used, and "5" is sent. A chosen entry
		// maps by its index: 0 gives "2", 1 gives "5", 2 gives "10", and any later entry gives
		// "0".
		if (!TextUtils.isEmpty(distanceString)) {
			if (distanceIndex == 0) {
				params.put("distance", "2");
			} else if (distanceIndex == 1) {
				params.put("distance", "5");
			} else if (distanceIndex == 2) {
				params.put("distance", "10");
			} else {
				params.put("distance", "0");
			}

		} else {
			params.put("distance", "5");
		}

		// The coordinates come from the latest location fix stored by setLocationAddress.
		params.put("longitude", mMapBean.getLongitude() + "");
		params.put("latitude", mMapBean.getLatitude() + "");
		SimpleHUD.showLoadingMessage(this, true);
		HttpClients.getInstance(this).releaseRequest(
				params,
				new JSONHttpResponseHandler<BaseBean>(this,
						ServiceOrderBean.class, RELEASE_REQUEST_CODE));

	}

	@Override
	public void onSuccess(int what, int status, String responeString,
			BaseBean baseBean) {
		super.onSuccess(what, status, responeString, baseBean);
		// The handler was built with ServiceOrderBean.class, so the reply is cast to that type.
		final ServiceOrderBean bean = (ServiceOrderBean) baseBean;
		Bundle bundle = new Bundle();
		bundle.putString("flag", "request");
		bundle.putSerializable("ServiceOrderBean", bean);
		// A fee above zero opens PayActivity. A free request opens WithMeActivity, closes
		// ReleaseIndexActivity and finishes this screen.
		if (bean.fee > 0) {
			changeView(PayActivity.class, bundle, true);
		} else {
			changeView(WithMeActivity.class, bundle);
			AppManager.getAppManager()
					.finishActivity(ReleaseIndexActivity.class);
			finish();
		}

	}

	private void showDialog() {
		// The dialog lists the entries of the ditance_tip string array, and the chosen position is
		// stored for toRelease to map to a distance.
		final List<String> mlist = Arrays.asList(getResources().getStringArray(
				R.array.ditance_tip));
		final MyTextDialog myTextDialog = new MyTextDialog(this,
				new TextAdapter(this, mlist));
		myTextDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_distance.setText(mlist.get(position));
				distanceIndex = position;

			}
		});
		myTextDialog.show();
	}

	/**
	 * Null until the first location callback, and replaced by each later callback.
	 */
	private AMapLocation mMapBean;
	/**
	 * Starts past the three mapped indexes; toRelease reads it only once the distance label has
	 * text.
	 */
	private int distanceIndex = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is the value of Activity.RESULT_OK.
		if (-1 == resultCode) {
			switch (requestCode) {
			case CODE_TAG:
				if (data != null) {
					// The chosen tag comes back as a serialized TagBean inside a Bundle stored
					// under "bundle".
					Bundle bundle = data.getBundleExtra("bundle");
					mTagBean = (TagBean) bundle.getSerializable("TagBean");
					tv_add_tag.setText(mTagBean.tag);
					tv_add_tag.setSelected(true);
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress,
			String[] uploadFailedAddress) {
		super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
		// Only a full success posts the request, using the uploaded addresses as image URLs. A
		// failure closes the loading overlay and shows a message, and nothing is posted.
		if (isSucc) {
			toRelease(Arrays.asList(uploadSuccessedAddress));
		} else {
			SimpleHUD.dismiss();
			PromptManager.showToast(this, "图片上传失败");
		}
	}

	@Override
	protected void setLocationAddress(String address, AMapLocation aMapLocation) {
		super.setLocationAddress(address, aMapLocation);
		// 地址
		LogUtils.info("elsatro", "定位地址=" + address);
		// Keeps the latest fix, which lets submit go past its location check.
		mMapBean = aMapLocation;
	}
}
