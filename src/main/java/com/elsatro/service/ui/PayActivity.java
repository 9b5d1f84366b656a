/*
 * Shows the payment screen for one order and charges it by Alipay or WeChat through BCPay, by
 * account balance, by points or by the cash-coupon fund. onCreate reads the order and the source
 * flag from the intent bundle and sets up the layout, and onResume loads the coupon fund balance
 * into mMoneyBean. The radio group sets type, and the coupon checkbox toggles coupon use; both
 * recompute the displayed price. A pay click goes either to the coupon-only endpoint or to pay().
 * For third-party types, pay() first requests a bill and is called again from onSuccess once
 * mbillbean is set. Every successful route ends in changeActivity, which sets RESULT_OK and
 * navigates according to flag.
 */
package com.elsatro.service.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.BillBean;
import com.elsatro.service.bean.MoneyBean;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.personal.MyStandardManagerActivity;
import com.elsatro.service.ui.release.ReleaseIndexActivity;
import com.elsatro.service.ui.release.ReleaseRequestActivity;
import com.elsatro.service.ui.service.ServiceBuySuccActivity;
import com.elsatro.service.ui.service.ServiceDetailsActivity;
import com.elsatro.service.ui2.WithMeActivity;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.widget.NestRadioGroup;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends ElsaTroBaseActivity {
	/**
	 * Bundle key for the payment source; its value is compared with the three FLAG_ constants to
	 * pick typePay, the title and the visible layout.
	 */
	public static final String FLAG = "flag";
	public static final String FLAG_REQUEST = "request";
	public static final String FLAG_SERVICE = "service";
	public static final String FLAG_STANDARD = "standard";
	/**
	 * Bill returned by the server for third-party payment; it is cleared whenever the coupon
	 * checkbox toggles, so the next pay fetches a bill with the new amounts.
	 */
	private BillBean mbillbean;
	/**
	 * These request codes are passed to JSONHttpResponseHandler and come back as the what argument
	 * that onSuccess dispatches on.
	 */
	private final int BALANCE_PAY = 2;// 余额支付
	private final int POINT_PAY = 3;// 点数支付
	private final int BILL_DETAIL = 4;// 获取支付订单
	private final int GET_FUND_DETAIL = 529;// 获取抵用金、余额
	private final int CASH_COUPON_PAY = 4626;// 抵用金支付

	private Button btn_pay;// 支付
	private RadioButton rb_point;// 点数支付
	private NestRadioGroup nrg_group; // 支付方式
	private String flag = "";// 标记支付来源,如果是来自提出问题支付，则==request
	private ServiceOrderBean mOderBean; // 订单信息
	/**
	 * Stays null until the GET_FUND_DETAIL response arrives; while it is null, the price display
	 * falls back to the plain fee or point fee.
	 */
	private MoneyBean mMoneyBean;// 可使用金额

	private TextView tv_project_name; // 项目名称
	private TextView tv_order_number; // 订单号
	private TextView tv_prices; // 价格
	private TextView tv_dollar_num; // 抵用金额数
	private CheckBox cb_dollar; // 是否使用抵用
	/**
	 * Set from the checked radio button's tag; 0 and 1 go through BCPay, while 2 and 3 call server
	 * endpoints directly.
	 */
	private int type = 0; // 0支付宝,1微信,2余额,3点数
	/**
	 * Sent as the "type" parameter by balance, payPoint and cashCouponPay.
	 */
	private int typePay;// 支付业务类型:1.提出问题,2.购买服务,3.服务标准
	private LinearLayout layout_request;// 提出问题支付
	private LinearLayout layout_service;// 购买服务支付
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// 微信支付的ID
		BCPay.initWechatPay(PayActivity.this, "YOUR_WECHAT_APP_ID");
		initView();
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			flag = bundle.getString(FLAG);
			mOderBean = (ServiceOrderBean) bundle.getSerializable(ServiceOrderBean.class.getSimpleName());
			// A zero-fee order skips payment and navigates onward at once; 0 is not POINT_PAY, so
			// the service flow receives isPointPay false.
			if (mOderBean.fee==0) {
				changeActivity(0);
			}
		}
		if (flag.equals(FLAG_SERVICE)) {
			typePay = 2;
			setTitle("服务支付");
			layout_service.setVisibility(View.VISIBLE);
			layout_request.setVisibility(View.GONE);
			tv_order_number.setText(mOderBean.orderNum);
			if (mOderBean.mServiceBean!=null) {
				tv_project_name.setText(mOderBean.mServiceBean.title);	
			}else
				tv_project_name.setText(mOderBean.commodity.title);	
			// The points option is offered for service orders only when the order is flagged
			// isPointType.
			if (mOderBean.isPointType) {
				rb_point.setVisibility(View.VISIBLE);
			} else {
				rb_point.setVisibility(View.GONE);
			}
			tv_prices.setText(StringUtil.getNumber(mOderBean.fee) + "元");
		} else if (flag.equals(FLAG_REQUEST)) {
			typePay = 1;
			setTitle("提问题－支付");
			rb_point.setVisibility(View.VISIBLE);
			layout_request.setVisibility(View.VISIBLE);
			layout_service.setVisibility(View.GONE);
			tv_prices.setText(StringUtil.getNumber(mOderBean.fee) + "元");
		} else if (flag.equals(FLAG_STANDARD)) {
			typePay = 3;
			setTitle("服务标准－支付");
			rb_point.setVisibility(View.GONE);
			layout_service.setVisibility(View.VISIBLE);
			layout_request.setVisibility(View.GONE);
			tv_order_number.setText(mOderBean.orderNum);
			tv_project_name.setText(mOderBean.mStandardBean.title);
			tv_prices.setText(StringUtil.getNumber(mOderBean.fee) + "元");
		}
		setRightIcon(R.mipmap.icon_close);
	}

	protected void onResume() {
		super.onResume();
		// Refreshing on every resume keeps the coupon balance current after returning from another
		// screen; the result lands in onSuccess under GET_FUND_DETAIL.
		HttpClients.getInstance(this).getFundDetail(new RequestParams(),
				new JSONHttpResponseHandler<MoneyBean>(this, MoneyBean.class, GET_FUND_DETAIL));
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		btn_pay = (Button) findViewById(R.id.btn_pay);
		rb_point = (RadioButton) findViewById(R.id.rb_point);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_prices = (TextView) findViewById(R.id.tv_prices);
		nrg_group = (NestRadioGroup) findViewById(R.id.nrg_group);
		layout_request = (LinearLayout) findViewById(R.id.layout_request);
		layout_service = (LinearLayout) findViewById(R.id.layout_service);
		tv_dollar_num = (TextView) findViewById(R.id.tv_dollar_num);
		cb_dollar = (CheckBox) findViewById(R.id.cb_dollar);
		nrg_group.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(NestRadioGroup group, int checkedId) {
				RadioButton pay_type_radio = (RadioButton) nrg_group.findViewById(checkedId);
				// Each radio button in the group must carry a numeric tag, or parseInt throws.
				type = Integer.parseInt(pay_type_radio.getTag().toString());
				if (mMoneyBean == null) {
					tv_prices.setText(type == 3 ? StringUtil.getNumber(mOderBean.pointFee) + "点" : StringUtil.getNumber(mOderBean.fee) + "元");
					return;
				}
				// Points cannot be combined with the coupon; unchecking the box also fires its
				// listener, which resets mbillbean and recomputes the labels.
				if (type==3) {
					cb_dollar.setChecked(false);
					tv_dollar_num.setText("余额:¥"+mMoneyBean.cashCouponFundBalance);
					tv_prices.setText(StringUtil.getNumber(mOderBean.pointFee)+"点");
				}else{
					if (cb_dollar.isChecked()) {
						// Example: fee 50 and balance 30 show 20.00元; fee 20 and balance 30 show
						// 0.00元 with 10.00 of balance left.
						if (mOderBean.fee > mMoneyBean.cashCouponFundBalance) {
							tv_prices.setText(StringUtil.getNumber(mOderBean.fee - mMoneyBean.cashCouponFundBalance) + "元");
						}else {
							tv_prices.setText("0.00元");
							tv_dollar_num.setText("余额:¥"+StringUtil.getNumber(mMoneyBean.cashCouponFundBalance-mOderBean.fee));
						}
					} else {
						tv_prices.setText(StringUtil.getNumber(mOderBean.fee) + "元");
						tv_dollar_num.setText("余额:¥"+StringUtil.getNumber(mMoneyBean.cashCouponFundBalance));
					}
				}
			}
		});
		cb_dollar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A previously fetched bill no longer matches once coupon use changes, because its
				// amount depends on it.
				mbillbean = null;
				// The box cannot stay checked before the balance has loaded; the unchecking call
				// re-enters this listener with false and returns.
				if (mMoneyBean == null) {
					if (isChecked) {
						cb_dollar.setChecked(false);
					}
					return;
				}
				if (type==3) {
					if (isChecked) {
						cb_dollar.setChecked(false);
						PromptManager.showToast(getApplicationContext(), "帮点支付不能使用代金券");
					}
				}else{
					if (isChecked) {
						if (mOderBean.fee > mMoneyBean.cashCouponFundBalance) {
							tv_prices.setText(StringUtil.getNumber(mOderBean.fee - mMoneyBean.cashCouponFundBalance) + "元");
							tv_dollar_num.setText("余额:¥0.00");
						}else {
							tv_prices.setText("0.00元");
							tv_dollar_num.setText("余额:¥"+StringUtil.getNumber(mMoneyBean.cashCouponFundBalance-mOderBean.fee));
						}
					} else {
						tv_prices.setText(StringUtil.getNumber(mOderBean.fee) + "元");
						tv_dollar_num.setText("余额:¥"+StringUtil.getNumber(mMoneyBean.cashCouponFundBalance));
					}
				}
			}
		});
		// This activity is the click listener; super.onClick receives every click first.
		btn_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Close icon set by setRightIcon; in the service flow it also closes the detail and
		// purchase-success screens.
		case R.id.btn_rightmenu:
			finish();
			if (flag.equals(FLAG_SERVICE)) {
				AppManager.getAppManager().finishActivity(ServiceDetailsActivity.class);
				AppManager.getAppManager().finishActivity(ServiceBuySuccActivity.class);
			}
			break;
		case R.id.btn_pay:
			if(cb_dollar.isChecked()){
				// When the coupon covers the whole fee, the coupon endpoint is used; otherwise the
				// remainder goes through pay() with the coupon part deducted.
				if(mOderBean.fee<=mMoneyBean.cashCouponFundBalance){// 抵用金足够支付
					cashCouponPay();
				}else{
					pay();
				}
			}else{
				pay();
			}
			break;
		}
	}

	/**
	 * 支付方式
	 */
	private void pay() {
		// The third-party route runs in two passes: with no bill it calls getBillDetail; onSuccess
		// stores the bill and calls pay() again, which then takes the non-null mbillbean branch.
		if (type == 2) {
			balance();
		} else if (type == 3) {
			payPoint();
		} else if (null != mbillbean) {
			// Bill and order identifiers ride along as BCPay optional data.
			Map<String, String> options = new HashMap<String, String>();
			options.put("bill_type", mbillbean.bill_type);
			options.put("bill_id", mbillbean.bill_id);
			options.put("order_id", mOderBean.id);
			if (type == 0) {
				aliapy(options);
			} else if (type == 1) {
				// WeChat needs both an installed app and a supporting version; otherwise only a
				// toast is shown.
				if (BCPay.isWXAppInstalledAndSupported() && BCPay.isWXPaySupported()) {
					weixin(options);
				} else {
					PromptManager.showToast(PayActivity.this, "您尚未安装微信或者安装的微信版本不支持");
				}
			}
		} else {
			getBillDetail();
		}
	}

	/**
	 * 获取订单信息
	 */
	private void getBillDetail() {
		SimpleHUD.showLoadingMessage(this, true);
		RequestParams requestParams = new RequestParams();
		requestParams.add("orderId", mOderBean.id);
		// Example: fee 50 with balance 30 sends couponAmount 30 and amount 20.
		if (cb_dollar.isChecked()) {// 使用抵用金
			requestParams.add("couponAmount", "" + mMoneyBean.cashCouponFundBalance);
			requestParams.add("amount", "" + (mOderBean.fee - mMoneyBean.cashCouponFundBalance));
		} else {
			requestParams.add("amount", "" + mOderBean.fee);
			requestParams.add("couponAmount", "0");
		}
		HttpClients.getInstance(this).buy(requestParams, new JSONHttpResponseHandler<BillBean>(this, BillBean.class, BILL_DETAIL));
	}

	/**
	 * 微信支付
	 * 
	 * @param optional
	 *            附加参数
	 */
	private void weixin(Map<String, String> optional) {
		// Yuan is converted to integer fen by rounding rather than truncating: 19.99*100 evaluates
		// to 1998.9999…, which rounds to 1999.
		BCPay.getInstance(this).reqWXPaymentAsync(mbillbean.order_summary, (int) Math.round(mbillbean.bill_fee * 100), mbillbean.bill_id, optional, bcCallback);
	}

	private void aliapy(Map<String, String> optional) {
		BCPay.getInstance(PayActivity.this).reqAliPaymentAsync(mbillbean.order_summary, (int) Math.round(mbillbean.bill_fee * 100), mbillbean.bill_id, optional,bcCallback);
	}

	/**
	 * 余额支付
	 */
	private void balance() {
		SimpleHUD.showLoadingMessage(this, true);
		RequestParams requestParams = new RequestParams();
		requestParams.add("id", mOderBean.id);
		requestParams.put("type", typePay);// 类型:2.购买服务,1.提出问题,3.服务标准
		if (cb_dollar.isChecked()) {// 使用抵用金
			requestParams.add("couponAmount", "" + mMoneyBean.cashCouponFundBalance);
			requestParams.add("amount", "" + (mOderBean.fee - mMoneyBean.cashCouponFundBalance));
		} else {
			requestParams.add("amount", "" + mOderBean.fee);
			requestParams.add("couponAmount", "0");
		}
		// No bean class is given; only the what code matters to onSuccess.
		HttpClients.getInstance(this).balance(requestParams, new JSONHttpResponseHandler<BaseBean>(this, null, BALANCE_PAY));
	}

	/**
	 * 支付点数
	 */
	private void payPoint() {
		SimpleHUD.showLoadingMessage(this, true);
		RequestParams requestParams = new RequestParams();
		requestParams.add("id", mOderBean.id);
		requestParams.put("type", typePay);// 类型:2.购买服务,1.提出问题,3.服务标准
		// The points endpoint receives the yuan fee, not pointFee.
		requestParams.add("amount", "" + mOderBean.fee);
		HttpClients.getInstance(this).payPoint(requestParams, new JSONHttpResponseHandler<BaseBean>(this, null, POINT_PAY));
	}
	
	private void cashCouponPay(){
		SimpleHUD.showLoadingMessage(this, true);
		RequestParams requestParams = new RequestParams();
		requestParams.add("id", mOderBean.id);
		requestParams.put("type", typePay);// 类型:2.购买服务,1.提出问题,3.服务标准
		// The full fee is sent, because this path runs only when the coupon balance covers it.
		requestParams.add("amount", "" + mOderBean.fee);
		HttpClients.getInstance(this).cashCouponsPay(requestParams,
				new JSONHttpResponseHandler<BaseBean>(this, null, CASH_COUPON_PAY));
	}

	BCCallback bcCallback = new BCCallback() {
		@Override
		public void done(final BCResult bcResult) {
			// The result is handed to the UI thread before any toast or navigation.
			final BCPayResult bcPayResult = (BCPayResult) bcResult;
			runOnUiThread(new Runnable() {
				public void run() { 
					switch (bcPayResult.getResult()) {
					case "SUCCESS":
						PromptManager.showToast(PayActivity.this, "用户支付成功");
						// BILL_DETAIL as the code means the service flow gets isPointPay false.
						changeActivity(BILL_DETAIL);
						break;
					case "FAIL":
						PromptManager.showToast(PayActivity.this, bcPayResult.getErrMsg());
						LogUtils.info("paylog", "错误" + bcPayResult.getErrMsg() + "    " + bcPayResult.getDetailInfo());
						break;
					case "CANCEL":
						// On cancel the user stays on this screen and may pay again with the same
						// bill.
						break;
					}
				}
			});
		}
	};

	@Override
	public void onSuccess(int what, int statusCode, String response, BaseBean t) {
		super.onSuccess(what, statusCode, response, t);
		// Stores the bill and re-enters pay() to start the BCPay request.
		if (what == BILL_DETAIL) {// 获取支付订单
			if (t instanceof BillBean) {
				mbillbean = (BillBean) t;
				pay();
			}
		} else if (what == BALANCE_PAY || what == POINT_PAY || what == CASH_COUPON_PAY) {// 余额支付，积分支付，抵用金支付
			// Balance, points and coupon payments all succeed straight into navigation; the code
			// tells changeActivity whether points were used.
			changeActivity(what);
		} else if (what == GET_FUND_DETAIL) {// 获取资金详情
			if (t instanceof MoneyBean) {
				mMoneyBean = (MoneyBean) t;
				// Shows the freshly loaded balance; the price label keeps its current value until
				// the radio group or checkbox changes.
				tv_dollar_num.setText("余额:¥"+StringUtil.getNumber(mMoneyBean.cashCouponFundBalance));
			}
		}
	}

	private void changeActivity(int what) {// 管理界面界面跳转
		setResult(RESULT_OK);
		// Closes the service detail and earlier success screens so the new success screen replaces
		// them.
		if (flag.equals(FLAG_SERVICE)) {// 购买服务调起界面，关闭相应界面支付成功跳转的界面
			AppManager.getAppManager().finishActivity(ServiceDetailsActivity.class);
			AppManager.getAppManager().finishActivity(ServiceBuySuccActivity.class);
			// Reuses the incoming bundle, so the success screen gets the order plus the isPointPay
			// marker.
			Bundle bundle = getIntent().getBundleExtra("bundle");
			if (what == POINT_PAY) {
				bundle.putBoolean("isPointPay", true);
			} else {
				bundle.putBoolean("isPointPay", false);
			}
			changeView(ServiceBuySuccActivity.class, bundle, true);
		} else if (flag.equals(FLAG_STANDARD)) {// 购买标准的支付跳转
			changeView(MyStandardManagerActivity.class, null, true);
		} else if (flag.equals(FLAG_REQUEST)) {// 提问题支付，跳转
			// Question flow closes both release screens before opening the next screen with the
			// same bundle.
			AppManager.getAppManager().finishActivity(ReleaseRequestActivity.class);
			AppManager.getAppManager().finishActivity(ReleaseIndexActivity.class);
			changeView(WithMeActivity.class, getIntent().getBundleExtra("bundle"), true);
		}
	}

}
