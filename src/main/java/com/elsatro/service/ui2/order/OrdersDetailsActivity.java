/*
 * Shows one work order's details and lets the user act on it. The title string in the launching
 * intent's "bundle" extra is compared against AcquiringActivity.TITLES to pick which sections
 * appear and what the buttons do. The order arrives serialized in that bundle or is fetched by
 * "orderId" through HttpClients, whose JSON handler calls back into onSuccess/onFail with a
 * request code in `what` that picks how the reply is handled. In the TITLES[1] view, a first tap
 * on btn_pass opens a photo section, the camera fills uploadUrl, and a later tap uploads the file;
 * the upload callback then posts the remote address to the server. Status changes, the abandon
 * screens and payment each end, on success, by setting RESULT_OK and finishing so the caller can
 * refresh.
 */
package com.elsatro.service.ui2.order;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroPhotoActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui2.updatarole.RolePayActivity;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.utils.ToastUtils;
import com.elsatro.service.widget.CBAlignTextView;
import com.elsatro.service.widget.GalleryFinal.GalleryConfig;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.preview.ImagePreviewActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 工单详情界面
 */
public class OrdersDetailsActivity extends ElsaTroPhotoActivity {
	/**
	 * The order on display. It is null until it is set from the intent or from the ORDER_DETAIL
	 * reply, and it is changed in place when payment returns.
	 */
	private OrderBean mOrderBean;
	private List<String> urlLsit;
	public static final String TITLE = "title";
	/**
	 * OPERATE_ORDER_REQUESTCODE, SUBMIT_ORDER_REQUESTCODE and ORDER_DETAIL are passed as `what` to
	 * JSONHttpResponseHandler and matched in onSuccess, so they must stay distinct from each
	 * other.
	 */
	public static final int OPERATE_ORDER_REQUESTCODE = 1;// 操作界面
	public static final int SUBMIT_ORDER_REQUESTCODE = 2;// 提交界面
	public static final int UPLOAD_IMAGE_REQUESTCODE = 3;// 上传图片
	private final int ORDER_DETAIL = 6;// 获取详情
	/**
	 * Becomes true on the first btn_pass tap in the TITLES[1] view, while the photo section is
	 * open. Back and the left menu then collapse the section instead of leaving, and
	 * submitBtnLogic resets the flag.
	 */
	private boolean isSubmit;// 是否点击了提交
	// views

	// 电话、受理结果、派单时间、受理时间、完成时间、实名认证图片
	private TextView tv_order_id, tv_name, tv_role, tv_phone_num, tv_idcard,
			tv_dispatch_time, tv_dispatch_roal, tv_receive_time, tv_result,
			tv_done_time, tv_identification, tv_submit_time;
	private LinearLayout layout_phone_num, layout_idcard_photo,
			layout_authenticate_photo, layout_result, layout_dispatch_time,
			layout_dispatch_roal, layout_receive_time, layout_done_time,
			layout_received_order_identification, layout_bottom,
			layout_instruction, layout_submit_time;
	private CBAlignTextView tv_address;
	private Button btn_pass, btn_fail, btn_question;
	private ImageView iv_call, iv_identification;
	private ScrollView sv_main;
	private Handler mHandler;
	// 公用变量
	private String title, uploadUrl;
	/**
	 * Edge length in dp of the captured-photo thumbnail. It is converted to pixels with
	 * DensityUtil before display.
	 */
	private final int IMG_DEFAULT_DP = 60;
	/**
	 * REQEUQST_CODE and REQEUQST_PAY_CODE are request codes for changeViewForResult;
	 * onActivityResult matches them.
	 */
	private final int REQEUQST_CODE = 4;
	private final int REQEUQST_PAY_CODE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_details);
		setTitle("工单详情");
		isHiddenRightView(true);
		setStatusBarTint(this, Color.parseColor("#80090d"));
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			title = bundle.getString(TITLE);
			mOrderBean = (OrderBean) bundle.getSerializable("orderBean");
		}
		// initView must run first because viewLogic and showData both write to the views it looks
		// up.
		initView();
		viewLogic();
		// When no order was passed in, the fields stay empty until the ORDER_DETAIL reply reaches
		// onSuccess, which then calls showData.
		if (mOrderBean != null) {
			showData();
		} else {
			String orderId = bundle.getString("orderId");
			getOrderDetail(orderId);
		}

	}

	/**
	 * 
	 * 根据id获取详情
	 */
	private void getOrderDetail(String orderId) {
		// The loading HUD is dismissed either in the ORDER_DETAIL branch of onSuccess or in
		// onFail.
		SimpleHUD.showLoadingMessage(this, "正在加载数据", true);
		RequestParams mParam = new RequestParams();
		mParam.add("id", orderId);
		// Passing OrderBean.class makes the handler parse the reply into an OrderBean, which
		// onSuccess casts back from baseBean.
		HttpClients.getInstance(this).getOrderDetail(mParam,
				new JSONHttpResponseHandler<OrderBean>(this, OrderBean.class,
						ORDER_DETAIL));
	}

	/**
	 * 初始化
	 */
	private void initView() {
		urlLsit = new ArrayList<String>();
		// Used only to post scroll actions from onClick onto the main thread's queue.
		mHandler = new Handler();
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_role = (TextView) findViewById(R.id.tv_role);
		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
		tv_idcard = (TextView) findViewById(R.id.tv_idcard);
		tv_address = (CBAlignTextView) findViewById(R.id.tv_address);
		tv_dispatch_time = (TextView) findViewById(R.id.tv_dispatch_time);
		tv_dispatch_roal = (TextView) findViewById(R.id.tv_dispatch_roal);
		tv_receive_time = (TextView) findViewById(R.id.tv_receive_time);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_done_time = (TextView) findViewById(R.id.tv_done_time);
		tv_identification = (TextView) findViewById(R.id.tv_identification);
		tv_submit_time = (TextView) findViewById(R.id.tv_submit_time);
		layout_phone_num = (LinearLayout) findViewById(R.id.layout_phone_num);
		layout_idcard_photo = (LinearLayout) findViewById(R.id.layout_idcard_photo);
		layout_authenticate_photo = (LinearLayout) findViewById(R.id.layout_authenticate_photo);
		layout_result = (LinearLayout) findViewById(R.id.layout_result);
		layout_dispatch_time = (LinearLayout) findViewById(R.id.layout_dispatch_time);
		layout_dispatch_roal = (LinearLayout) findViewById(R.id.layout_dispatch_roal);
		layout_receive_time = (LinearLayout) findViewById(R.id.layout_receive_time);
		layout_done_time = (LinearLayout) findViewById(R.id.layout_done_time);
		layout_received_order_identification = (LinearLayout) findViewById(R.id.layout_received_order_identification);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		layout_instruction = (LinearLayout) findViewById(R.id.layout_instruction);
		layout_submit_time = (LinearLayout) findViewById(R.id.layout_submit_time);
		iv_call = (ImageView) findViewById(R.id.iv_call);
		iv_identification = (ImageView) findViewById(R.id.iv_identification);
		sv_main = (ScrollView) findViewById(R.id.sv_main);
		btn_pass = (Button) findViewById(R.id.btn_pass);
		btn_question = (Button) findViewById(R.id.btn_question);
		btn_fail = (Button) findViewById(R.id.btn_fail);
		// Each view registered below routes its clicks to this activity's onClick, which
		// dispatches on the view id.
		layout_idcard_photo.setOnClickListener(this);
		layout_received_order_identification.setOnClickListener(this);
		iv_identification.setOnClickListener(this);
		btn_pass.setOnClickListener(this);
		btn_fail.setOnClickListener(this);
		tv_order_id.setOnClickListener(this);
		iv_call.setOnClickListener(this);
		tv_dispatch_time.setOnClickListener(this);
		layout_dispatch_time.setOnClickListener(this);
		tv_dispatch_roal.setOnClickListener(this);
		layout_dispatch_roal.setOnClickListener(this);
		tv_receive_time.setOnClickListener(this);
		layout_receive_time.setOnClickListener(this);
		layout_instruction.setOnClickListener(this);
		btn_question.setOnClickListener(this);
		layout_authenticate_photo.setOnClickListener(this);
	}

	/**
	 * 不同界面对用户显示不同的内容
	 */
	private void viewLogic() {
		// Visibility is only ever switched on here. Each branch reveals the sections for its
		// title, and every other section keeps its layout default. A title matching none of
		// TITLES[0], 1, 2, 3 or 5 leaves the whole layout as inflated.
		if (title.equals(AcquiringActivity.TITLES[0])) {
			layout_instruction.setVisibility(View.VISIBLE);
			layout_dispatch_time.setVisibility(View.VISIBLE);
			layout_dispatch_roal.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.VISIBLE);
		} else if (title.equals(AcquiringActivity.TITLES[1])) {
			layout_phone_num.setVisibility(View.VISIBLE);
			layout_receive_time.setVisibility(View.VISIBLE);
			btn_question.setVisibility(View.VISIBLE);
			// The bottom bar holds btn_pass and btn_fail. Revealing it in this view and in
			// TITLES[0] is what makes those actions reachable.
			layout_bottom.setVisibility(View.VISIBLE);
			// In this view btn_pass starts the photo submission flow, and btn_fail opens the
			// abandon screen.
			btn_pass.setText("提交资料");
			btn_fail.setText("放弃此单");
			btn_fail.setVisibility(View.VISIBLE);
		} else if (title.equals(AcquiringActivity.TITLES[2])) {
			layout_authenticate_photo.setVisibility(View.VISIBLE);
			layout_submit_time.setVisibility(View.VISIBLE);
			layout_phone_num.setVisibility(View.VISIBLE);
			// The number stays visible in the TITLES[2] view, but it cannot be dialled from here.
			iv_call.setVisibility(View.GONE);
		} else if (title.equals(AcquiringActivity.TITLES[3])) {
			layout_result.setVisibility(View.VISIBLE);
			layout_done_time.setVisibility(View.VISIBLE);
			layout_authenticate_photo.setVisibility(View.VISIBLE);
		} else if (title.equals(AcquiringActivity.TITLES[5])) {
			layout_authenticate_photo.setVisibility(View.VISIBLE);
			layout_result.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置显示数据
	 */
	private void showData() {
		if (null != mOrderBean) {
			tv_order_id.setText(mOrderBean.orderNum);
			tv_name.setText(mOrderBean.realName);
			tv_role.setText(mOrderBean.getRole());
			// iv_call later reads this displayed text back, so the tel: URI carries the
			// StringUtil-formatted number.
			tv_phone_num
					.setText(StringUtil.phoneNumFormat(mOrderBean.mobileNumber));
			tv_idcard.setText(mOrderBean.idNumber);
			tv_address.setText(mOrderBean.liveAddress);
			tv_dispatch_time.setText(DateUtil
					.longToString(mOrderBean.assignTime));
			tv_dispatch_roal.setText(mOrderBean.assignUser);
			tv_receive_time.setText(DateUtil.longToString(mOrderBean.recvTime));
			tv_result.setText(mOrderBean.getOrderStatus());
			tv_submit_time
					.setText(DateUtil.longToString(mOrderBean.commitTime));
			tv_result.setText(mOrderBean.getOrderStatus());
			// The raw status can override the result label. "UNPAID" replaces it with an
			// underlined payment link, and "REQUEST_FINISHED" reveals the finish time.
			if (!TextUtils.isEmpty(mOrderBean.status)) {
				if (mOrderBean.status.equals("UNPAID")) {
					// 未支付
					tv_result.setText(Html.fromHtml("<u><font color='"
							+ getString(R.string.color_title) + "'>去支付</font><u>"));
					// tv_result gets a listener only here, so the payment case in onClick is
					// reachable only for unpaid orders.
					tv_result.setOnClickListener(this);
				} else if (mOrderBean.status.equals("REQUEST_FINISHED")) {
					tv_done_time.setVisibility(View.VISIBLE);
					tv_done_time.setText(DateUtil
							.longToString(mOrderBean.finishTime));
				}
			}
		}
	}

	/**
	 * 在提交之前点击左上角返回键要判断状态
	 */
	private boolean submitBtnLogic() {
		// Returns true when it has consumed a back action by collapsing the TITLES[1] photo
		// section. uploadUrl and the shown thumbnail are kept, so reopening the section shows the
		// earlier photo.
		if (title.equals(AcquiringActivity.TITLES[1]) && isSubmit) {
			isSubmit = false;
			layout_received_order_identification.setVisibility(View.GONE);
			btn_question.setVisibility(View.VISIBLE);
			btn_fail.setVisibility(View.VISIBLE);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.btn_pass:
			// In the TITLES[0] view, accepting is a direct status update with no further screen.
			if (title.equals(AcquiringActivity.TITLES[0])) {
				submitInfo("OFFLINE_CHECK_TICKET_PICKED");
			} else if (title.equals(AcquiringActivity.TITLES[1])) {
				// A three-step flow. The first tap opens the photo section. While
				// iv_identification is still GONE, which means no photo has been taken, a tap only
				// scrolls down and prompts. Once a photo is shown, a tap uploads it.
				if (!isSubmit) {
					isSubmit = true;
					layout_received_order_identification.setVisibility(View.VISIBLE);
					btn_question.setVisibility(View.GONE);
					// Posting delays the scroll until after the layout pass that applies the new
					// visibility. Scrolling immediately would measure the old, shorter content.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							sv_main.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				} else if (iv_identification.getVisibility() == View.GONE) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							sv_main.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
					PromptManager.showToast(this, "请拍摄合影");
				} else {
					// Skips a second HUD if the user taps again while one is already showing.
					if (!SimpleHUD.isShow())
						SimpleHUD.showLoadingMessage(this, "操作中， 请稍后...", true);
					// The upload result arrives in onSuccess(boolean, String[], String[]) below.
					startUploadImage(uploadUrl);
				}
			}
			break;
		case R.id.btn_fail:
			// TITLES[0] abandons directly by status update. TITLES[1] instead opens
			// AbandonOrderActivity in its TITLES[1] mode and waits for its result.
			if (title.equals(AcquiringActivity.TITLES[0])) {
				submitInfo("ORDER_ABANDON");
			} else if (title.equals(AcquiringActivity.TITLES[1])) {
				bundle = new Bundle();
				bundle.putSerializable("orderBean", mOrderBean);
				bundle.putString(TITLE, AbandonOrderActivity.TITLES[1]);
				changeViewForResult(AbandonOrderActivity.class, bundle,
						REQEUQST_CODE);
			}
			break;
		case R.id.btn_leftmenu:
			// The toolbar's back button behaves the same way as the hardware back key in
			// onKeyDown.
			if (!submitBtnLogic())
				finish();
			break;

		case R.id.tv_result:
			bundle = new Bundle();
			bundle.putSerializable("orderBean", mOrderBean);
			// changViewType is set to 2 on the order before RolePayActivity is started with it.
			// The result comes back under REQEUQST_PAY_CODE.
			mOrderBean.changViewType = 2;
			changeViewForResult(RolePayActivity.class, bundle, REQEUQST_PAY_CODE);
			break;
		case R.id.iv_call:// 拨号
			String phone = tv_phone_num.getText().toString();
			// An empty label means the order has no number, so the user gets a toast instead.
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			if (!TextUtils.isEmpty(phone)) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + phone);
				intent.setData(data);
				startActivity(intent);
			} else {
				PromptManager.showToast(this, "当前申请人没有电话");
			}
			break;
		case R.id.layout_idcard_photo:				
			// Does nothing when no order is loaded or the order has no ID-photo URL.
			if (null == mOrderBean
					|| TextUtils.isEmpty(mOrderBean.	handleIdImageUrl)) {
				return;
			}
			// ImagePreviewActivity reads the list from "IMAGE_INFO" and the starting index from
			// "CURRENT_ITEM". With a single image, the same URL serves as the thumbnail, normal
			// and large versions.
			List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
			final ImageInfo imageInfo = new ImageInfo();
			imageInfo.bigImageUrl = mOrderBean.handleIdImageUrl;// 大图路径，一般为原图也可以是尺寸较大的图
			imageInfo.url = mOrderBean.	handleIdImageUrl;
			imageInfo.thumbnailUrl = mOrderBean.	handleIdImageUrl;
			imageInfos.add(imageInfo);			
			Intent intent = new Intent(OrdersDetailsActivity.this,
					ImagePreviewActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("IMAGE_INFO", (Serializable) imageInfos);// 传递list图片Url
			bundle1.putInt("CURRENT_ITEM", 0);
			intent.putExtras(bundle1);
			startActivity(intent);
			break;
		case R.id.layout_authenticate_photo:
			// Same preview path as the ID photo, but for groupImageUrl. It is ignored when that
			// URL is empty.
			if (null == mOrderBean
					|| TextUtils.isEmpty(mOrderBean.groupImageUrl)) {
				return;
			}
			List<ImageInfo> imageInfos1 = new ArrayList<ImageInfo>();
			final ImageInfo imageInfo1 = new ImageInfo();
			imageInfo1.bigImageUrl = mOrderBean.groupImageUrl;// 大图路径，一般为原图也可以是尺寸较大的图
			imageInfo1.url = mOrderBean.groupImageUrl;
			imageInfo1.thumbnailUrl = mOrderBean.groupImageUrl;
			imageInfos1.add(imageInfo1);
			Intent intent1 = new Intent(OrdersDetailsActivity.this,
					ImagePreviewActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("IMAGE_INFO", (Serializable) imageInfos1);// 传递list图片Url
			bundle2.putInt("CURRENT_ITEM", 0);
			intent1.putExtras(bundle2);
			startActivity(intent1);
			break;
		case R.id.layout_received_order_identification:	
			// On success, the first photo's local path is stored in uploadUrl and the placeholder
			// text is swapped for a thumbnail. btn_pass checks that swapped visibility. A failure
			// leaves everything as it was.
			GalleryConfig.openCamera(new GalleryFinal.OnHanlderResultCallback() {
				
				@Override
				public void onHanlderSuccess(int reqeustCode,
						List<PhotoInfo> resultList) {
					uploadUrl = resultList.get(0).getPhotoPath();
					iv_identification.setVisibility(View.VISIBLE);
					tv_identification.setVisibility(View.GONE);
					ImageUtil.displayImage(OrdersDetailsActivity.this, new File(uploadUrl), iv_identification,
							DensityUtil.dip2px(OrdersDetailsActivity.this, IMG_DEFAULT_DP),
							DensityUtil.dip2px(OrdersDetailsActivity.this, IMG_DEFAULT_DP));
				}
				
				@Override
				public void onHanlderFailure(int requestCode, String errorMsg) {
				}
			});
			
			break;
		case R.id.iv_identification:// 查看大图						
			// iv_identification becomes clickable in practice only after the camera callback has
			// made it visible, so by then uploadUrl holds a local file path to preview.
			List<ImageInfo> imageInfos2 = new ArrayList<ImageInfo>();
			final ImageInfo imageInfo2 = new ImageInfo();
			imageInfo2.bigImageUrl = uploadUrl;// 大图路径，一般为原图也可以是尺寸较大的图
			imageInfo2.url = uploadUrl;
			imageInfo2.thumbnailUrl = uploadUrl;
			imageInfos2.add(imageInfo2);
			Intent intent2 = new Intent(OrdersDetailsActivity.this,
					ImagePreviewActivity.class);
			Bundle bundle3 = new Bundle();
			bundle3.putSerializable("IMAGE_INFO", (Serializable) imageInfos2);// 传递list图片Url
			bundle3.putInt("CURRENT_ITEM", 0);
			intent2.putExtras(bundle3);
			startActivity(intent2);
			break;		
		case R.id.btn_question:
			// Opens AbandonOrderActivity in its TITLES[0] mode, and only from the TITLES[1] view.
			if (!title.equals(AcquiringActivity.TITLES[0])
					&& title.equals(AcquiringActivity.TITLES[1])) {
				bundle = new Bundle();
				bundle.putString(TITLE, AbandonOrderActivity.TITLES[0]);
				bundle.putSerializable("orderBean", mOrderBean);
				changeViewForResult(AbandonOrderActivity.class, bundle,
						REQEUQST_CODE);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key while submitBtnLogic is collapsing the photo
			// section. Otherwise the default handling closes the activity.
			if (!submitBtnLogic()) {
				return super.onKeyDown(keyCode, event);
			}else{
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * 上传图片成功回调
	 */
	@Override
	public void onSuccess(boolean allSuccess, String[] uploadSuccessedAddress,
			String[] uploadFailedAddress) {
		// The address is submitted only when every upload succeeded. Nothing further happens here
		// otherwise.
		super.onSuccess(allSuccess, uploadSuccessedAddress, uploadFailedAddress);
		if (allSuccess) {
			submitImgUrl(uploadSuccessedAddress[0]);
		}
	}

	/**
	 * 拿到远程图片的url 提交给接口
	 */
	private void submitImgUrl(String group_image_url) {
		RequestParams mParams = new RequestParams();
		// mOrderBean is non-null on this path, because the photo flow is only reachable after the
		// order's details are shown.
		mParams.add("id", mOrderBean.id);
		mParams.add("groupImageUrl", group_image_url);
		// No result class is needed, since SUBMIT_ORDER_REQUESTCODE in onSuccess only dismisses
		// the HUD and closes the screen.
		HttpClients.getInstance(this).submitOrdernfo(mParams,
				new JSONHttpResponseHandler<>(this, null,
						SUBMIT_ORDER_REQUESTCODE));
	}

	/**
	 * 提交状态修改
	 */
	public void submitInfo(String status) {
		// The call is silently ignored when no order is loaded.
		if (null != mOrderBean) {
			RequestParams mParams = new RequestParams();
			mParams.add("id", mOrderBean.id);
			mParams.add("status", status);
			SimpleHUD.showLoadingMessage(this, "操作中，请稍后...", true);
			HttpClients.getInstance(this).updateOrderStatus(
					mParams,
					new JSONHttpResponseHandler<>(this, null,
							OPERATE_ORDER_REQUESTCODE));
		}
	}

	@Override
	public void onSuccess(int what, int responeStatus, String responeString,
			BaseBean baseBean) {
		super.onSuccess(what, responeStatus, responeString, baseBean);
		LogUtils.info("smarhit", " 操作结果:" + responeString);
		// Both status updates and photo submissions close the screen with RESULT_OK. ORDER_DETAIL
		// instead stores the fetched order and fills the views.
		if (what == OPERATE_ORDER_REQUESTCODE) {
			SimpleHUD.dismiss();
			PromptManager.showToast(getApplicationContext(), "操作成功");
			setResult(RESULT_OK);
			finish();
		} else if (what == SUBMIT_ORDER_REQUESTCODE) {
			SimpleHUD.dismiss();
			setResult(RESULT_OK);
			finish();
		} else if (what == ORDER_DETAIL) {
			SimpleHUD.dismiss();
			// The cast relies on getOrderDetail having built its handler with OrderBean.class.
			mOrderBean = (OrderBean) baseBean;
			showData();
		}
	}

	@Override
	public void onFail(int what, int responseStatus, String responseString,
			AppException ex) {
		super.onFail(what, responseStatus, responseString, ex);
		// Every failed request dismisses the HUD and shows a message that ToastUtils builds from
		// the response text and status. The screen stays open so the user can retry.
		SimpleHUD.dismiss();
		LogUtils.info("smarhit", " 操作结果:" + responseString);
		PromptManager.showToast(
				getApplicationContext(),
				ToastUtils.showMessage(OrdersDetailsActivity.this,
						responseString, responseStatus));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A RESULT_OK from either abandon mode is passed on to the caller and closes this screen.
		// Any other result leaves it open.
		if (requestCode==REQEUQST_CODE) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}else if (requestCode==REQEUQST_PAY_CODE) {
			if (resultCode == RESULT_OK) {
				// The order is marked "PAID" locally without refetching, and the label is
				// refreshed through getOrderStatus. The updated order is returned under the
				// "bundle" extra, in the same shape this activity reads in onCreate.
				OrderBean item = mOrderBean;
				item.status = "PAID";
				tv_result.setText(item.getOrderStatus());
				Intent intent2=new Intent();
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("orderBean", item);
				intent2.putExtra("bundle", bundle1);
				setResult(RESULT_OK,intent2);
				finish();
			}
		}
		
	}

}
