/*
 * Shows one service order to either its buyer or its seller and offers the order actions that fit
 * its current status. onCreate takes the order passed in the launching bundle, builds the view
 * with every action button hidden, and requests the full order from the server. onSuccess then
 * swaps in the returned order, and showData fills the fields and reveals buttons by role and
 * status. Each action posts a request tagged with one of the int codes, and any successful reply
 * other than the detail load ends the screen with that code as its result. Pay, comment and seller
 * refund open other screens for a result, and their success also closes this one with RESULT_OK.
 */
package com.elsatro.service.ui.personal;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zensaro.android.uikit.chatting.ChatActivity;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.PayActivity;
import com.elsatro.service.ui2.ServiceDetailActivity;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 功能介绍:订单详情
 */
public class OrderDetailsActivity extends ElsaTroBaseActivity implements View.OnClickListener {
    /**
     * Bundle key and its two values that mark which side is viewing; FLAG_SELLER changes the
     * contact label and sends type 1 with the detail request, while any other value sends type 2.
     */
    public static final String FLAG="flag";
    public static final String FLAG_SELLER="flag_seller";
    public static final String FLAG_USER="flag_user";

    /**
     * Request tags handed to JSONHttpResponseHandler and returned as what in onSuccess and onFail;
     * only ORDER_DETAIL keeps the screen open, and every other tag becomes the result code passed
     * to setResult before finishing.
     */
    private final int ORDER_DETAIL = 1;
    private final int ORDER_CANCEL=3;
    private final int COMPLETE=4;

    /**
     * Request codes for the comment, pay and seller refund screens; onActivityResult echoes the
     * matching code back to the caller in the isCode extra.
     */
    public static final int REQUEST_COMMENT=513;
    public static final int REQUEST_PAY=514;
    public static final int REQUEST_REFUND=515;



    /**
     * REFUND is also the tag on which onSuccess and onFail make btn_refund clickable again after
     * refund locked it.
     */
    private final int REFUND=5;
    private final int REMIND=6;//提醒处理

    /**
     * The seller tags follow the same result path as the buyer tags, so a successful start or
     * seller completion finishes the screen with 8194 or 8195 as the result code.
     */
    private final int START_DEAL=8194;//开始处理
    private final int SELLER_COMEPLTE=8195;//卖家确认完成
    private Button btn_cancel,btn_ok,btn_pay,btn_deal,btn_refund,btn_comment;
    private Button btn_seller_ok,btn_seller_refund,btn_seller_deal;

    /**
     * Starts as the order from the launching bundle, of which getOrderDetail reads only the id,
     * and is replaced by the server's copy in onSuccess before showData reads it.
     */
    private ServiceOrderBean mServiceOrderBean;

    private ScrollView layout_content;

    private TextView tv_order_number, tv_status,tv_free_pay;

    private TextView tv_balance_money,tv_daijin_money,tv_refund_money;
    private TextView tv_service_name, tv_service_number, tv_service_price, tv_advance_pay;
    private TextView tv_subtotal,tv_shouxufee,tv_peifu;
    private TextView tv_peifu_number,tv_role;
    private TextView tv_name,tv_address, tv_city, tv_postscript;
    private TextView tv_create_ordertime, tv_pay_datetime;
    private TextView tv_tip, tv_contact, tv_call,tv_request_role;

    private RoundedImageView iv_service_photo, riv_head;
    private RelativeLayout rl_service_detail;

    private LinearLayout layout_refund;

    /**
     * role holds the order_role text and picks the buttons in showData and the number dialled by
     * tv_call, while flag picks the contact label and request type; the two are read separately
     * from the bundle.
     */
    private String role,flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // initView and getOrderDetail call equals on flag and getOrderDetail reads the order id,
        // so the launching intent is expected to carry this bundle with the order, role and flag
        // entries.
        Bundle bundle=getIntent().getBundleExtra("bundle");
        if(null!=bundle){
            mServiceOrderBean= (ServiceOrderBean) bundle.getSerializable("ServiceOrderBean");
            role=bundle.getString("order_role");
            flag=bundle.getString(FLAG);
        }
        initView();
        setLoadViewHelper(layout_content);
        // The order is requested only after initView has bound every view, since the reply runs
        // showData against those fields.
        getOrderDetail();
    }

    private void initView(){
        setTitle("订单详情");
        setRightIcon(R.mipmap.icon_close);
        tv_balance_money= (TextView) findViewById(R.id.tv_balance_money);
        tv_daijin_money= (TextView) findViewById(R.id.tv_daijin_money);
        rl_service_detail= (RelativeLayout) findViewById(R.id.rl_service_detail);
        layout_refund= (LinearLayout) findViewById(R.id.layout_refund);
        tv_refund_money= (TextView) findViewById(R.id.tv_refund_money);
        layout_content= (ScrollView) findViewById(R.id.layout_content);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        tv_status = (TextView) findViewById(R.id.tv_status);
        iv_service_photo = (RoundedImageView) findViewById(R.id.iv_service_photo);
        tv_service_name = (TextView) findViewById(R.id.tv_service_name);
        tv_service_number = (TextView) findViewById(R.id.tv_service_number);
        tv_service_price = (TextView) findViewById(R.id.tv_service_price);
        tv_free_pay= (TextView) findViewById(R.id.tv_free_pay);
        tv_advance_pay = (TextView) findViewById(R.id.tv_advance_pay);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_call = (TextView) findViewById(R.id.tv_call);
        btn_deal= (Button) findViewById(R.id.btn_deal);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_request_role= (TextView) findViewById(R.id.tv_request_role);
        tv_peifu= (TextView) findViewById(R.id.tv_peifu);
        tv_shouxufee= (TextView) findViewById(R.id.tv_shouxufee);
        riv_head = (RoundedImageView) findViewById(R.id.riv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_role= (TextView) findViewById(R.id.tv_role);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_peifu_number= (TextView) findViewById(R.id.tv_peifu_number);
        tv_subtotal= (TextView) findViewById(R.id.tv_subtotal);
        tv_create_ordertime = (TextView) findViewById(R.id.tv_create_ordertime);
        tv_pay_datetime = (TextView) findViewById(R.id.tv_pay_datetime);
        tv_postscript = (TextView) findViewById(R.id.tv_postscript);
        btn_pay=(Button)findViewById(R.id.btn_pay);
        btn_cancel=(Button)findViewById(R.id.btn_cancel);
        btn_deal = (Button)findViewById(R.id.btn_deal);
        btn_comment=(Button)findViewById(R.id.btn_comment);
        btn_refund=(Button)findViewById(R.id.btn_refund);
        btn_ok=(Button)findViewById(R.id.btn_ok);
        btn_seller_ok=(Button)findViewById(R.id.btn_seller_ok);
        btn_seller_refund= (Button) findViewById(R.id.btn_seller_refund);
        btn_seller_deal= (Button) findViewById(R.id.btn_seller_deal);


        btn_seller_refund.setOnClickListener(this);
        btn_seller_ok.setOnClickListener(this);
        btn_seller_deal.setOnClickListener(this);

        btn_pay.setOnClickListener(this);
        btn_deal.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_refund.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        tv_call.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        riv_head.setOnClickListener(this);
        rl_service_detail.setOnClickListener(this);
        // Every action button starts hidden and showData is the only place that reveals them, so
        // no order action is offered until the detail reply arrives.
        btn_seller_ok.setVisibility(View.GONE);
        btn_seller_refund.setVisibility(View.GONE);
        btn_seller_deal.setVisibility(View.GONE);
        btn_pay.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        btn_deal.setVisibility(View.GONE);
        btn_comment.setVisibility(View.GONE);
        btn_refund.setVisibility(View.GONE);
        btn_ok.setVisibility(View.GONE);
        // Only the contact label depends on flag; the tv_call handler picks its number by role
        // instead.
        if(flag.equals(FLAG_SELLER)){
            tv_contact.setText("联系买家");
        }

    }

    private void showData(){

        // Buyer buttons follow the displayed status: completed shows 去评价 only while commentStatus
        // is 0, 待付款 shows pay and cancel, 待处理 shows refund and remind, and 待确定 shows confirm and
        // refund; other statuses leave all hidden.
        if(role.equals("buyer")){
            if(mServiceOrderBean.getStatus().equals("已完成")){
                if(mServiceOrderBean.commentStatus==1){
                    btn_comment.setVisibility(View.GONE);
                }else if(mServiceOrderBean.commentStatus==0){
                    btn_comment.setVisibility(View.VISIBLE);
                    btn_comment.setText("去评价");
                    btn_comment.setGravity(Gravity.CENTER);
                    btn_comment.setTextColor(Color.parseColor("#ffffff"));
                    btn_comment.setBackgroundResource(R.drawable.btn_submit_bg);
                    // btn_comment gets its listener only here, not in initView, so it reacts only
                    // once shown for an uncommented completed order.
                    btn_comment.setOnClickListener(this);
                }
            }else if(mServiceOrderBean.getStatus().equals("待付款")){
                btn_pay.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.VISIBLE);
            }else if(mServiceOrderBean.getStatus().equals("待处理")){
                btn_refund.setVisibility(View.VISIBLE);
                btn_deal.setVisibility(View.VISIBLE);
            }else if(mServiceOrderBean.getStatus().equals("待确定")){
                btn_ok.setVisibility(View.VISIBLE);
                btn_refund.setVisibility(View.VISIBLE);
            }
        }else if(role.equals("seller")){
            // The seller gets one button per status: start handling at 待处理, confirm completion at
            // 服务中, and the refund review at 退款中.
            if(mServiceOrderBean.getStatus().equals("待处理")){
                btn_seller_deal.setVisibility(View.VISIBLE);
            }else if(mServiceOrderBean.getStatus().equals("服务中")){
                btn_seller_ok.setVisibility(View.VISIBLE);
            }else if(mServiceOrderBean.getStatus().equals("退款中")){
                btn_seller_refund.setVisibility(View.VISIBLE);
            }
        }
        // A zero total hides both refund buttons after the status checks, so a free order never
        // offers a refund whatever its status or role.
        if(mServiceOrderBean.fee==0){//代表免费
            btn_seller_refund.setVisibility(View.GONE);
            btn_refund.setVisibility(View.GONE);
        }

        tv_order_number.setText(mServiceOrderBean.orderNum);
        tv_status.setText(mServiceOrderBean.getStatus());
        ImageUtil.displayImage(this, mServiceOrderBean.commodity.cover, iv_service_photo);
        tv_service_name.setText(mServiceOrderBean.commodity.title);
        tv_service_number.setText("x"+mServiceOrderBean.buyCount);
        // payFeeType 1 labels the price, payout and total in points (点), any other value in yuan
        // (元); when boolPayFor is false the payout line shows 0 instead of payForFee.
        if (mServiceOrderBean.payFeeType == 1) {
            tv_service_price.setText(mServiceOrderBean.commodity.pointFee + "点");
        if(mServiceOrderBean.boolPayFor){
            tv_advance_pay.setText("先行赔付金额 " + mServiceOrderBean.payForFee + "点");
        }else{
            tv_advance_pay.setText("先行赔付金额 0点");
        }
            tv_free_pay.setText("合计 " + mServiceOrderBean.fee + "点");
        } else {
            tv_service_price.setText(mServiceOrderBean.commodity.fee + "元");
            if(mServiceOrderBean.boolPayFor){
            tv_advance_pay.setText("先行赔付金额 " + mServiceOrderBean.payForFee + "元");
            }else{
            tv_advance_pay.setText("先行赔付金额 0元");
            }
        tv_free_pay.setText("合计 " + mServiceOrderBean.fee + "元");
        }

        // createUser may be null, in which case the address, avatar, name, role and city keep
        // whatever the layout holds.
        if(null!=mServiceOrderBean.createUser){
            tv_address.setText("所在地:"+mServiceOrderBean.createUser.city);
        }

        // The balance part is the total minus the voucher part and is always labelled 元, even for
        // point orders; with fee 100 and couponFee 20 it reports 80 from the balance and 20 from
        // the voucher.
        tv_balance_money.setText("使用余额支付"+(mServiceOrderBean.fee-mServiceOrderBean.couponFee)+"元");
        tv_daijin_money.setText("使用代金券支付"+mServiceOrderBean.couponFee+"元");

        if(null!=mServiceOrderBean.createUser){
        ImageUtil.displayImage(this, mServiceOrderBean.createUser.avatar, riv_head);
        tv_name.setText(mServiceOrderBean.createUser.nickName);

        tv_role.setText(mServiceOrderBean.createUser.roleName);
        tv_city.setText(mServiceOrderBean.createUser.city);
        }
        tv_postscript.setText(mServiceOrderBean.description);
        tv_create_ordertime.setText(DateUtil.longToString(mServiceOrderBean.createTime,"yyyy-MM-dd HH:mm"));
        tv_pay_datetime.setText(DateUtil.longToString(mServiceOrderBean.payTime,"yyyy-MM-dd HH:mm"));
        // The refunded amount appears only for a refunded order without an advance payout, with
        // its unit chosen by payFeeType as in the price lines; every other case hides the block.
        if(mServiceOrderBean.getStatus().equals("已退款") && !mServiceOrderBean.boolPayFor){
            layout_refund.setVisibility(View.VISIBLE);
            if (mServiceOrderBean.payFeeType == 1) {
                tv_refund_money.setText(mServiceOrderBean.refundFee + "点");
            } else {
                tv_refund_money.setText(mServiceOrderBean.refundFee + "元");
            }
        }else{
            layout_refund.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // The base class sees each click first; btn_rightmenu here just finishes without setting a
        // result.
        super.onClick(view);

        switch (view.getId()){

            case R.id.btn_rightmenu:
                finish();
                break;
            // The buyer's confirmation posts completion at once, with no dialog unlike cancel and
            // refund.
            case R.id.btn_ok:
                complete(mServiceOrderBean.id);
                break;
            case R.id.btn_pay:
                // PayActivity gets the whole order plus flag service, and a RESULT_OK reply is
                // forwarded by onActivityResult.
                Bundle payBundle=new Bundle();
                payBundle.putSerializable("ServiceOrderBean",mServiceOrderBean);
                payBundle.putString("flag","service");
                changeViewForResult(PayActivity.class,payBundle,REQUEST_PAY);
                break;
            case R.id.btn_cancel:
                // Dialog buttons are indexed in array order, so which 1 is 是 and only that choice
                // cancels the order; 否 at index 0 does nothing.
                UIAlertView.showAlertView(this, "温馨提示", "是否取消该服务订单？", new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                    @Override
                    public void OnAlertViewClick(int which) {
                        switch (which) {
                            case 1:
                                orderCancel(mServiceOrderBean.id);
                                break;
                        }
                    }
                });
                break;
            case R.id.btn_deal:
                    // For the buyer this button sends a reminder about the order, posted without a
                    // dialog.
                    remind(mServiceOrderBean.id);
                break;

            case R.id.btn_refund:
                // This reads the raw status field, not the getStatus() text used by showData;
                // unconfirmed gets a warning that the seller already finished, any other state a
                // notice that the refund is immediate, and both lead to the same refund call.
                if (mServiceOrderBean.status.equals("unconfirmed")) {
                    UIAlertView.showAlertView(this, "温馨提示", "商家已确认完成该服务，您是否仍要退款？",
                            new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                                @Override
                                public void OnAlertViewClick(int which) {
                                    switch (which) {
                                        case 1:
                                            refund(mServiceOrderBean);
                                            break;
                                    }
                                }
                            });
                } else {
                    UIAlertView.showAlertView(this, "温馨提示", "未处理订单请求退款则直接退款,是否退款",
                            new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                                @Override
                                public void OnAlertViewClick(int which) {
                                    switch (which) {
                                        case 1:
                                            refund(mServiceOrderBean);
                                            break;
                                    }
                                }
                            });
                }

                break;
            case R.id.btn_comment:
                // Repeats the showData condition so the comment screen opens only for an order not
                // yet commented.
                if(mServiceOrderBean.commentStatus==0){
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("ServiceOrderBean",mServiceOrderBean);
                    changeViewForResult(ServiceCommentActivity.class,bundle,REQUEST_COMMENT);
                }
                break;
            case R.id.tv_contact://联系商家/用户
                Intent intent = new Intent();
                // The chat target is the createUser mobile number for both roles; without one the
                // handler toasts and returns before any chat screen opens.
                String tagId=mServiceOrderBean.createUser.mobileNumber;
                if (TextUtils.isEmpty(tagId)) {
                    PromptManager.showToast(getApplicationContext(), "抱歉， 对方没留下电话哦!");
                    return;
                }
                intent.putExtra("targetId", tagId);
                intent.putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY");
                intent.setClass(this, ChatActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_call://拨打电话
                // The buyer dials the shop number and the seller dials the user's mobile, each
                // behind a dialog showing the number; an empty number toasts and stops, and any
                // other role does nothing.
                if(role.equals("buyer")){
                    if (TextUtils.isEmpty(mServiceOrderBean.createUser.shopMobileNumber)) {
                        PromptManager.showToast(getApplicationContext(), "抱歉， 对方没留下电话哦!");
                        return;
                    }
                    UIAlertView.showAlertView(this, "拨打电话", mServiceOrderBean.createUser.shopMobileNumber, new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                        @Override
                        public void OnAlertViewClick(int which) {
                            switch (which) {
                                case 1:
                                    phoneCall(mServiceOrderBean.createUser.shopMobileNumber);
                                    break;
                            }
                        }
                    });
                }else if(role.equals("seller")){
                        if (TextUtils.isEmpty(mServiceOrderBean.createUser.mobileNumber)) {
                            PromptManager.showToast(getApplicationContext(), "抱歉， 对方没留下电话哦!");
                            return;
                        }

                    UIAlertView.showAlertView(this, "拨打电话", mServiceOrderBean.createUser.mobileNumber, new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                        @Override
                        public void OnAlertViewClick(int which) {
                            switch (which) {
                                case 1:
                                    phoneCall(mServiceOrderBean.createUser.mobileNumber);
                                    break;
                            }
                        }
                    });

                }
                break;
            case R.id.rl_service_detail://点击跳到服务详情
                Bundle bundle=new Bundle();
                // Only id is set on the bean, taken from the order's refId; its other fields keep
                // their defaults.
                ServiceBean bean=new ServiceBean();
                bean.id=mServiceOrderBean.refId;
                bundle.putSerializable("ServiceBean",bean);
                changeView(ServiceDetailActivity.class,bundle);
                break;
            case R.id.btn_seller_deal://处理
                UIAlertView.showAlertView(this, "温馨提示", "是否开始处理该服务", new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                    @Override
                    public void OnAlertViewClick(int which) {
                        switch (which) {
                            case 1:
                                startDeal(mServiceOrderBean.id);
                                break;
                        }
                    }
                });
                break;
            case R.id.btn_seller_ok://卖家确认完成
                UIAlertView.showAlertView(this, "温馨提示", "是否确认完成该服务?", new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                    @Override
                    public void OnAlertViewClick(int which) {
                        switch (which) {
                            case 1:
                                sellerComplete(mServiceOrderBean.id);
                                break;
                        }
                    }
                });
                break;
            case R.id.btn_seller_refund://卖家处理退款申请
                // The seller's refund review happens in RefundActivity, opened for a result rather
                // than posted from here.
                Bundle tuiBundle=new Bundle();
                tuiBundle.putSerializable("ServiceOrderBean",mServiceOrderBean);
                changeViewForResult(RefundActivity.class,tuiBundle,REQUEST_REFUND);
                break;

        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // The detail reply replaces the order and redraws; every other success ends the screen
        // with its tag as the result code, for example 3 after a cancel, so the caller learns
        // which action succeeded.
        if(what==ORDER_DETAIL){
            mServiceOrderBean= (ServiceOrderBean) bean;
            showData();
        }else{
            LogUtils.info("fanbo","what"+what);
            setResult(what);
            if(what==REFUND){
                btn_refund.setClickable(true);
            }
            finish();
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // On failure the screen stays open; only the refund button needs unlocking, since the
        // other actions never disable theirs.
        if(what==REFUND){
            btn_refund.setClickable(true);
        }
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, which Android allows
     * only when the app holds the CALL_PHONE permission.
     */
    private void phoneCall(String phoneNumber) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }



    private void getOrderDetail() {
        showLoading();
        RequestParams requestParams = new RequestParams();
        requestParams.add("id", mServiceOrderBean.id);
        // Seller flag sends type 1 and anything else type 2; the reply returns tagged ORDER_DETAIL
        // and is parsed as a ServiceOrderBean.
        if(flag.equals(FLAG_SELLER)){
            requestParams.add("type", "1");
        }else{
            requestParams.add("type", "2");
        }
        HttpClients.getInstance(this).getRefundDetail(requestParams, new JSONHttpResponseHandler<>(OrderDetailsActivity.this, ServiceOrderBean.class,ORDER_DETAIL));
    }

    private void orderCancel(String orderId) {
        // Each action below shows a loading HUD and posts the order id, with its own tag deciding
        // how onSuccess and onFail react.
        SimpleHUD.showLoadingMessage(OrderDetailsActivity.this, false);
        RequestParams requestParams = new RequestParams();
        requestParams.add("id", orderId);
        HttpClients.getInstance(this).orderCancel(requestParams, new JSONHttpResponseHandler<>(OrderDetailsActivity.this, BaseBean.class,ORDER_CANCEL));
    }

    private void complete(String orderId) {
        SimpleHUD.showLoadingMessage(OrderDetailsActivity.this, false);
        RequestParams requestParams = new RequestParams();
        requestParams.add("id", orderId);
        HttpClients.getInstance(this).complete(requestParams, new JSONHttpResponseHandler<>(OrderDetailsActivity.this, BaseBean.class,COMPLETE));
    }

    private void refund(ServiceOrderBean serviceOrderBean) {
        // The button is locked before the request so repeated taps cannot post duplicates, and
        // onSuccess or onFail unlocks it; the current raw status travels with the id.
        btn_refund.setClickable(false);
        SimpleHUD.showLoadingMessage(OrderDetailsActivity.this, false);
        RequestParams requestParams = new RequestParams();
        requestParams.add("id", serviceOrderBean.id);
        requestParams.add("status", serviceOrderBean.status);
        HttpClients.getInstance(this).refund(requestParams, new JSONHttpResponseHandler<>(OrderDetailsActivity.this, BaseBean.class,REFUND));
    }

    private void remind(String orderId) {
        SimpleHUD.showLoadingMessage(OrderDetailsActivity.this, false);
        RequestParams requestParams = new RequestParams();
        requestParams.add("id", orderId);
        HttpClients.getInstance(this).remind(requestParams, new JSONHttpResponseHandler<>(OrderDetailsActivity.this, BaseBean.class,REMIND));
    }

    private void startDeal(String orderId){
        SimpleHUD.showLoadingMessage(OrderDetailsActivity.this, false);
        RequestParams requestParams = new RequestParams();
        requestParams.add("id", orderId);
        HttpClients.getInstance(this).startDeal(requestParams, new JSONHttpResponseHandler<>(OrderDetailsActivity.this, BaseBean.class,START_DEAL));
    }
    private void sellerComplete(String orderId){
        RequestParams requestParams = new RequestParams();
        requestParams.add("id", orderId);
        HttpClients.getInstance(this).sellerComplete(requestParams, new JSONHttpResponseHandler<>(OrderDetailsActivity.this, BaseBean.class,SELLER_COMEPLTE));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is RESULT_OK; only the three listed request codes are forwarded, returning RESULT_OK
        // with isCode such as 514 after a payment, and cancelled or other results keep the screen
        // open.
        if(-1==resultCode  && (requestCode==REQUEST_COMMENT ||requestCode==REQUEST_PAY|| requestCode==REQUEST_REFUND)){
            Intent intent1 = new Intent();
            intent1.putExtra("isCode",requestCode);
            setResult(RESULT_OK,intent1);
            finish();
        }
    }
}
