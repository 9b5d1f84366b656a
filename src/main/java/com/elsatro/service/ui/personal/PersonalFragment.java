/*
 * Shows the signed-in user's personal page: profile, fund balance, point value, unused coupon
 * count and role-dependent sections, and sends each row tap to another screen. Data reaches the
 * page in two ways: upPersonDate draws the UserBean cached in ACache under "userBean" at once, and
 * server requests fired on resume and on pull-to-refresh answer later in onSuccess or onFail, told
 * apart by request code. The person-info reply is written back to the cache and redrawn, and the
 * fund reply keeps the balance that the withdraw flow passes on. The customer-service row checks
 * the phone-state permission, starts the chat SDK once per process through a static flag, then
 * picks a peer to chat with.
 */
package com.elsatro.service.ui.personal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroApplication;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CardBean;
import com.elsatro.service.bean.MoneyBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.CardEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.apply.AppleRoleManagerActivity;
import com.elsatro.service.ui.found.WebActivity;
import com.elsatro.service.ui.personal.banks.AddbankActivity;
import com.elsatro.service.ui.personal.banks.MyCardActivity;
import com.elsatro.service.ui.personal.banks.WithdrawActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.CircleImageView;
import com.elsatro.service.widget.MyBankDialog;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.moor.imkf.GetPeersListener;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.InitListener;
import com.moor.imkf.model.entity.Peer;
import com.moor.imkf.utils.NetUtils;

import elveto.chat.ChatActivity;
import elveto.chat.LoadingFragmentDialog;
import elveto.chat.PeerDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人Fragment
 */
public class PersonalFragment extends ElsaTroBaseFragment {

    private PtrClassicFrameLayout pcfl_refresh;//刷新控件
    private TextView tv_name; //名称
    private CircleImageView civ_photo; //头像
    private TextView tv_roleview; //身份解读
    private TextView tv_address; //地址
    private TextView tv_role; //身份
    private TextView tv_personal; //个人资料
    private TextView tv_coupon; //优惠劵
    private TextView tv_transaction_details; //资金明细
    private TextView tv_money; //资金余额
    private TextView tv_dianzhi; //点值
    private TextView tv_add_bankcard; //添加银行卡
    private TextView tv_bankcard_list; //银行卡列表
    private TextView tv_withdraw; //提现
    private LinearLayout layout_shop;//卖家店铺状态
    private LinearLayout layout_user; //用户个人
    private TextView tv_release_standard; //发布规格
    private TextView tv_buy_standard; //采购规格
    private TextView tv_setting_data; //店铺资料
    private TextView tv_release_service; //发布中服务
    private TextView tv_mybuy_service; //采购服务
    private TextView tv_answer; //问题解答
    private TextView tv_problem; //我的问答
    private TextView tv_bug_service;//发布服务
    private TextView tv_attention; //我的关注
    private TextView tv_relation; //我的关系
    private TextView tv_faq; //常见问题
    private TextView tv_role_description; //角色说明
    private TextView tv_aboutus; //关于我们
    private TextView tv_contact_customerservcie; //联系客服
    private TextView tv_loginout; //退出
    private LoadingFragmentDialog loadingDialog;
    /**
     * Cards from the latest card-list reply; onSuccess passes them to WithdrawActivity when the
     * list is non-empty.
     */
    private List<CardBean> mCardList;
    /**
     * Request codes tag each JSONHttpResponseHandler so onSuccess and onFail can tell which reply
     * arrived; the values must stay distinct from one another.
     */
    private int GET_COUPON_COUNT_REQUEST_CODE = 274;
    private final int GET_PERSONINFO_REQUEST_CODE = 289;
    private final int GET_ORDER_INFO = 16;
    private final int GET_FUND_DETAIL = 2360;
    private final int GET_BACKCARDLIST_CODE = 3;
    /**
     * Last fundBalance from the fund-detail reply; it stays 0.0 until that reply arrives, and it
     * is the value WithdrawActivity receives.
     */
    private double balance;
    /**
     * Frozen part of the fund balance, taken from the same fund-detail reply.
     */
    private double freezed_balance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused when the fragment's view is created
        // again, so it is inflated only once and with no parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal, null);
        }
        // A reused view can still be attached to the previous container, and Android throws
        // IllegalStateException when a view that has a parent is added again, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // initView runs on every call, even for a reused view, so it looks up the views again and
        // re-binds the listeners and the refresh handler.
        initView(rootView);
        return rootView;
    }

    /**
     * 绑定控件
     *
     * @param rootView
     */
    private void initView(View rootView) {
        pcfl_refresh = (PtrClassicFrameLayout) rootView.findViewById(R.id.pcfl_refresh);
        tv_roleview = (TextView) rootView.findViewById(R.id.tv_roleview);
        // Every clickable row uses this fragment as its listener, so all taps are dispatched by
        // the view id in onClick.
        tv_roleview.setOnClickListener(this);
        tv_coupon = (TextView) rootView.findViewById(R.id.tv_coupon);
        tv_coupon.setOnClickListener(this);
        civ_photo = (CircleImageView) rootView.findViewById(R.id.civ_photo);
        civ_photo.setOnClickListener(this);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_address = (TextView) rootView.findViewById(R.id.tv_service_price);
        tv_role = (TextView) rootView.findViewById(R.id.tv_role);
        tv_personal = (TextView) rootView.findViewById(R.id.tv_personal);
        tv_personal.setOnClickListener(this);
        tv_transaction_details = (TextView) rootView.findViewById(R.id.tv_transaction_details);
        tv_transaction_details.setOnClickListener(this);
        tv_money = (TextView) rootView.findViewById(R.id.tv_money);
        tv_dianzhi = (TextView) rootView.findViewById(R.id.tv_dianzhi);
        tv_add_bankcard = (TextView) rootView.findViewById(R.id.tv_add_bankcard);
        tv_add_bankcard.setOnClickListener(this);
        tv_bankcard_list = (TextView) rootView.findViewById(R.id.tv_bankcard_list);
        tv_bankcard_list.setOnClickListener(this);
        tv_withdraw = (TextView) rootView.findViewById(R.id.tv_withdraw);
        tv_withdraw.setOnClickListener(this);
        layout_shop = (LinearLayout) rootView.findViewById(R.id.layout_shop);
        tv_release_standard = (TextView) rootView.findViewById(R.id.tv_release_standard);
        tv_release_standard.setOnClickListener(this);
        tv_buy_standard = (TextView) rootView.findViewById(R.id.tv_buy_standard);
        tv_buy_standard.setOnClickListener(this);
        tv_setting_data = (TextView) rootView.findViewById(R.id.tv_setting_data);
        tv_setting_data.setOnClickListener(this);
        tv_release_service = (TextView) rootView.findViewById(R.id.tv_release_service);
        tv_release_service.setOnClickListener(this);
        tv_mybuy_service = (TextView) rootView.findViewById(R.id.tv_mybuy_service);
        tv_mybuy_service.setOnClickListener(this);
        tv_answer = (TextView) rootView.findViewById(R.id.tv_answer);
        tv_answer.setOnClickListener(this);
        tv_problem = (TextView) rootView.findViewById(R.id.tv_problem);
        tv_problem.setOnClickListener(this);
        tv_bug_service = (TextView) rootView.findViewById(R.id.tv_bug_service);
        tv_bug_service.setOnClickListener(this);
        tv_attention = (TextView) rootView.findViewById(R.id.tv_attention);
        tv_attention.setOnClickListener(this);
        tv_relation = (TextView) rootView.findViewById(R.id.tv_relation);
        tv_relation.setOnClickListener(this);
        tv_faq = (TextView) rootView.findViewById(R.id.tv_faq);
        tv_faq.setOnClickListener(this);
        tv_role_description = (TextView) rootView.findViewById(R.id.tv_role_description);
        tv_role_description.setOnClickListener(this);
        tv_aboutus = (TextView) rootView.findViewById(R.id.tv_aboutus);
        tv_aboutus.setOnClickListener(this);
        tv_contact_customerservcie = (TextView) rootView.findViewById(R.id.tv_contact_customerservcie);
        tv_contact_customerservcie.setOnClickListener(this);
        tv_loginout = (TextView) rootView.findViewById(R.id.tv_loginout);
        tv_loginout.setOnClickListener(this);
        layout_user = (LinearLayout) rootView.findViewById(R.id.layout_user);
        //刷新，获取数据
        pcfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Returning false turns off pull-up loading, so only the pull-down refresh is
                // active.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh fires three independent requests. Only the person-info reply and
                // onFail call refreshComplete, so the spinner stops as soon as one of those
                // finishes.
                HttpClients.getInstance(getActivity()).getPersonInfo(new RequestParams(), new JSONHttpResponseHandler(PersonalFragment.this, UserBean.class, GET_PERSONINFO_REQUEST_CODE));
                HttpClients.getInstance(getActivity()).getFundDetail(new RequestParams(), new JSONHttpResponseHandler(PersonalFragment.this, MoneyBean.class, GET_FUND_DETAIL));
                HttpClients.getInstance(getActivity()).getCouponCount(new RequestParams(),new JSONHttpResponseHandler(PersonalFragment.this, BaseBean.class,GET_COUPON_COUNT_REQUEST_CODE));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same three requests as a pull-to-refresh run each time the fragment resumes, so
        // returning from another screen reloads the profile, funds and coupons.
        HttpClients.getInstance(getActivity()).getPersonInfo(new RequestParams(), new JSONHttpResponseHandler(PersonalFragment.this, UserBean.class, GET_PERSONINFO_REQUEST_CODE));
        HttpClients.getInstance(getActivity()).getFundDetail(new RequestParams(), new JSONHttpResponseHandler(PersonalFragment.this, MoneyBean.class, GET_FUND_DETAIL));
        HttpClients.getInstance(getActivity()).getCouponCount(new RequestParams(),new JSONHttpResponseHandler(PersonalFragment.this, BaseBean.class,GET_COUPON_COUNT_REQUEST_CODE));
        // The cached profile is drawn right away, so the page has content while the requests are
        // still pending.
        upPersonDate();
        // When the layout is not auto-refreshing, refreshComplete clears any refreshing state left
        // over from before.
        if (!pcfl_refresh.isAutoRefresh()) {
            pcfl_refresh.refreshComplete();
        }
    }

    /**
     * 加载个人信息
     */
    private void upPersonDate() {
        // Reads the UserBean stored by onSuccess under "userBean". After logout that key has been
        // removed, so this is null and nothing on the page changes.
        UserBean mUserBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");
        if (mUserBean != null) {
            tv_name.setText(mUserBean.nickName);
            // A gender of 0 picks the woman icon, and any other value picks the man icon, drawn to
            // the right of the name.
            if (mUserBean.gender == 0) {
                Drawable drawable= getResources().getDrawable(R.mipmap.ic_mine_woman);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_name.setCompoundDrawables(null,null,drawable,null);
            }else{
                Drawable drawable= getResources().getDrawable(R.mipmap.ic_mine_man);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_name.setCompoundDrawables(null,null,drawable,null);
            }
            if (!TextUtils.isEmpty(mUserBean.avatar)) {
                // The avatar is loaded at 48dp square converted to pixels. An empty avatar leaves
                // the image view as it was.
                ImageUtil.displayImage(getActivity(), mUserBean.avatar, civ_photo, DensityUtil.dip2px(getContext(), 48), DensityUtil.dip2px(getContext(), 48));
            }
            tv_address.setText(mUserBean.city);
        }
        // The role section below needs a profile. Without a cached one it keeps its current
        // visibility.
        if (mUserBean == null) {
            return;
        }
        //设置用户角色信息
        tv_role.setText(mUserBean.getRoleInfo());

        // Role "USER" hides layout_user entirely. Any other role shows it, and only "SELLER" or
        // "AGENT" also show layout_shop. For example, "AGENT" shows both, and any other non-USER
        // role shows layout_user with the shop section gone.
        if (mUserBean.role.equals("USER")) {//普通用户
            layout_user.setVisibility(View.GONE);
        } else {
            layout_user.setVisibility(View.VISIBLE);
            if (mUserBean.role.equals("SELLER")||mUserBean.role.equals("AGENT")) {
                layout_shop.setVisibility(View.VISIBLE);
            }else{
                layout_shop.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and then the switch picks the target screen from
        // the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_withdraw: //提现
                // Withdraw does not open a screen directly. It first fetches the card list, and
                // onSuccess decides between the no-card dialog and WithdrawActivity.
                getBankCardNumberList();
                break;
            case R.id.tv_coupon: //优惠券
                Bundle bundle = new Bundle();
                // MyCouponActivity receives the extra "activity_from" with the value 1.
                bundle.putInt("activity_from", 1);
                changeView(MyCouponActivity.class, bundle);
                break;
            // btn_ok shares the add-card branch. The MyBankDialog shown in onSuccess uses this
            // fragment as its click listener, so its taps arrive in this switch.
            case R.id.btn_ok: //添加银行卡
            case R.id.tv_add_bankcard: //添加银行卡
                changeView(AddbankActivity.class, null);
                break;
            case R.id.civ_photo:
                changeView(PerfectInfoActivity.class, null);
                break;
            case R.id.tv_release_standard: //发布规格
                Bundle bundle1 = new Bundle();
                // This opens the same screen as the purchase-standard row, told apart only by the
                // "index" extra: 1 here, 0 there.
                bundle1.putInt("index", 1);
                changeView(MyStandardManagerActivity.class, bundle1);
                break;
            case R.id.tv_personal://完善个人资料
                changeView(PerfectInfoActivity.class, null);
                break;
            case R.id.tv_roleview://查询是否正在申请
                // Asks the server for the role application status. onSuccess and onFail pick the
                // screen to open.
                getCurrentRoleStatus();
                break;
            case R.id.tv_transaction_details: //资金明细
                changeView(TransactionDetailsActivity.class, null);
                break;
            case R.id.tv_bankcard_list://银行卡列表
                changeView(MyCardActivity.class, null);
                break;
            case R.id.tv_buy_standard://采购规格
                Bundle bundle2 = new Bundle();
                bundle2.putInt("index", 0);
                changeView(MyStandardManagerActivity.class, bundle2);
                break;
            case R.id.tv_setting_data://店铺资料
                // SetShopActivity reads "shopBean": the shop cached by the shop screens, or an empty one.
                Bundle bundle3 = new Bundle();
                ShopBean shopBean = (ShopBean) ACache.get(getActivity()).getAsObject("shop");
                bundle3.putSerializable("shopBean", shopBean != null ? shopBean : new ShopBean());
                changeView(SetShopActivity.class, bundle3);
                break;
            case R.id.tv_release_service: //发布中服务
                changeView(MyReleaseServiceActivity.class, null);
                break;
            case R.id.tv_mybuy_service://采购中服务
                changeView(MyServiceOrderActivity.class, null);
                break;
            case R.id.tv_answer: //我的问答
                changeView(MyProblemActivity.class, null);
                break;
            case R.id.tv_problem: //回答中心
                changeView(AnswerListActivity.class, null);
                break;
            case R.id.tv_bug_service: //采购中服务
                changeView(MyBuyServiceActivity.class, null);
                break;
            case R.id.tv_attention: //我的关注
                changeView(FollowActivity.class, null);
                break;
            case R.id.tv_relation: //我的关系
                changeView(RelationshipActivity.class, null);
                break;
            case R.id.tv_faq: //常见问题
                Bundle bunFAQ = new Bundle();
                // Each web page URL is the HttpClients base URL with a fixed path appended. The
                // title is the row's own label, so the page heading matches the tapped text.
                bunFAQ.putString("URL", HttpClients.getBaseUrl(getActivity()) + "mobileView/faq");
                bunFAQ.putString("title", tv_faq.getText().toString());
                changeView(WebActivity.class, bunFAQ);
                break;
            case R.id.tv_role_description://角色说明
                Bundle bunRole = new Bundle();
                bunRole.putString("URL", HttpClients.getBaseUrl(getActivity()) + "mobileView/roleIntro");
                bunRole.putString("title", tv_role_description.getText().toString());
                changeView(WebActivity.class, bunRole);
                break;
            case R.id.tv_aboutus: //关于我们
                Bundle bunAbout = new Bundle();
                bunAbout.putString("URL", HttpClients.getBaseUrl(getActivity()) + "mobileView/about");
                bunAbout.putString("title", tv_aboutus.getText().toString());
                changeView(WebActivity.class, bunAbout);
                break;
            case R.id.tv_contact_customerservcie: //联系客服
                // A new loading dialog is made on each tap. init and the SDK init callbacks show
                // and dismiss it through this field.
                loadingDialog = new LoadingFragmentDialog();
                // Below Android 6.0 permissions are granted at install time, so init runs
                // directly. Otherwise READ_PHONE_STATE is checked at runtime and requested with
                // code 4369 if it is missing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    init();
                } else {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        init();
                    } else {
                        // The fragment's own requestPermissions is used, so the result comes back
                        // to this fragment's onRequestPermissionsResult.
                        requestPermissions(
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                4369);
                    }
                }
                break;
            case R.id.tv_loginout: //退出
                // Button index 0 is "否" and index 1 is "是". Only index 1 logs out, and any other
                // index leaves everything as it is.
                UIAlertView.showAlertView(getActivity(), "温馨提示", "是否退出登录", new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                    @Override
                    public void OnAlertViewClick(int index) {
                        switch (index) {
                            case 1:
                                ACache mACache = ACache.get(getActivity());
                                // Removes the cached "Authorization" and "userBean" entries, then
                                // closes every activity tracked by AppManager, stops JPush and
                                // opens LoginActivity.
                                mACache.remove("Authorization");
                                mACache.remove("userBean");
                                AppManager.getAppManager().finishAllActivity();
                                JPushInterface.stopPush(getActivity());
                                changeView(LoginActivity.class, null);
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * 启动客服
     */
    private void init() {
        // With no data connection only a toast appears, and no dialog is shown.
        if (NetUtils.hasDataConnection(getActivity())) {
            loadingDialog.show(getChildFragmentManager(), "");
            // isKFSDK is the static application flag set by the startKFService callbacks. Once it
            // is true, later taps skip SDK init, dismiss the dialog at once and go straight to
            // fetching peers.
            if (ElsaTroApplication.isKFSDK) {
                loadingDialog.dismiss();
                getPeers();
            } else {
                //客服SDK尚未初始化
                startKFService();
            }

        } else {
            Toast.makeText(getActivity(), "当前没有网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    private void getPeers() {
        IMChatManager.getInstance().getPeers(new GetPeersListener() {

            @Override
            public void onSuccess(final List<Peer> peers) {

                // The peer count picks the path. More than one shows a PeerDialog with the list
                // and type "init" so the user can choose; exactly one opens chat with that peer's
                // id; zero opens chat with an empty id.
                if (peers.size() > 1) {
                    PeerDialog dialog = new PeerDialog();
                    Bundle b = new Bundle();
                    b.putSerializable("Peers", (Serializable) peers);
                    b.putString("type", "init");
                    dialog.setArguments(b);
                    dialog.show(getChildFragmentManager(), "");

                } else if (peers.size() == 1) {
                    startChatActivity(peers.get(0).getId());
                } else {
                    startChatActivity("");
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void startKFService() {
        // SDK init runs on a new thread instead of the UI thread. The listener is registered
        // before init is called, so its callbacks are in place before init can report back.
        new Thread() {
            @Override
            public void run() {
                IMChatManager.getInstance().setOnInitListener(new InitListener() {
                    @Override
                    public void oninitSuccess() {
                        // Setting the flag makes later taps in init skip initialization and call
                        // getPeers directly.
                        ElsaTroApplication.isKFSDK = true;
                        loadingDialog.dismiss();
                        getPeers();
                        Log.d("MobileApplication", "sdk初始化成功");

                    }

                    @Override
                    public void onInitFailed() {
                        // Failure resets the flag, so the next tap on the customer-service row
                        // tries to initialize again.
                        ElsaTroApplication.isKFSDK = false;
                        loadingDialog.dismiss();
                        Toast.makeText(getActivity(), "客服初始化失败,请填写正确的accessid", Toast.LENGTH_SHORT).show();
                        Log.d("MobileApplication",
                                "sdk初始化失败,请填写正确的accessid");
                    }
                });
                IMChatManager.getInstance().init(ElsaTroApplication.getInstance(), "www.helpdesk.example", "YOUR_ACCESS_ID","demo_user","1001");
            }
        }.start();
    }

    private void startChatActivity(String peerId) {
        Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
        // ChatActivity gets the chosen peer id under "PeerId". It is an empty string when the SDK
        // returned no peers.
        chatIntent.putExtra("PeerId", peerId);
        startActivity(chatIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 4369 is handled, and init runs only when the first result is granted.
        // Android delivers an empty grantResults when the request is interrupted, hence the length
        // check; a denial does nothing.
        switch (requestCode) {
            case 4369:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                }
                break;
        }
    }

    /**
     * 查询是否正在申请
     */
    private void getCurrentRoleStatus() {
        // The loading HUD shown here is dismissed in onFail on any failure.
        SimpleHUD.showLoadingMessage(getActivity(), "请稍等...", true);
        RequestParams params = new RequestParams();
        HttpClients.getInstance(getActivity()).getCurrentRoleStatus(params, new JSONHttpResponseHandler(PersonalFragment.this, OrderBean.class, GET_ORDER_INFO));
    }

    /**
     * 获得银行卡列表
     */
    private void getBankCardNumberList() {
        RequestParams params = new RequestParams();
        // Only page 1 is requested. onSuccess uses the reply's count to tell whether any card
        // exists.
        params.add("page", "1");
        HttpClients.getInstance(getActivity()).getBankCardNumberList(params, new JSONHttpResponseHandler(PersonalFragment.this, CardEntity.class, GET_BACKCARDLIST_CODE));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        // The base class sees every reply first, before the request-code branches below.
        super.onSuccess(what, status, responeString, bean);
        if (what == GET_ORDER_INFO) {
            OrderBean orderBean = (OrderBean) bean;
            Bundle bundle = new Bundle();
            bundle.putSerializable("orderBean", orderBean);
            // Status "REQUEST_FINISHED" opens MyRoleActivity. Any other status opens
            // AppleRoleManagerActivity, and both get the OrderBean under "orderBean".
            if (orderBean.status.equals("REQUEST_FINISHED")) {//已经审核完成
                changeView(MyRoleActivity.class, bundle);
            } else {//正在审核
                changeView(AppleRoleManagerActivity.class, bundle);
            }
        } else if (what == GET_COUPON_COUNT_REQUEST_CODE) {
            try {
                // The coupon count is parsed from the raw response string, not from the bean. For
                // example, {"unusedCount":3} becomes "优惠券3张". A parse error only prints the stack
                // trace and leaves the old text.
                JSONObject object = new JSONObject(responeString);
                tv_coupon.setText("优惠券"+object.getInt("unusedCount")+"张");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (what == GET_FUND_DETAIL) {
            MoneyBean moneyBean = (MoneyBean) bean;
            // Both balances are stored in fields so the withdraw flow can pass the balance on
            // later.
            balance = moneyBean.fundBalance;
            freezed_balance = moneyBean.freezedFundBalance;
            tv_money.setText(StringUtil.getNumber(StringUtil.saveDouble(balance))+ "元");
            // The point value is cast to int, which drops the fraction, so 12.9 shows as "12".
            tv_dianzhi.setText("" + (int) moneyBean.pointFundBalance);
        } else if (what == GET_BACKCARDLIST_CODE) {
            // An empty response body is ignored, so tapping withdraw then does nothing.
            if (!TextUtils.isEmpty(responeString)) {
                CardEntity cardEntity = (CardEntity) bean;
                mCardList = cardEntity.results;
                // A count of 0 shows the add-card dialog. Otherwise WithdrawActivity opens only
                // when page 1 holds cards, with those cards and the stored balance, which is 0.0
                // if the fund reply has not arrived yet.
                if (cardEntity.count == 0) {
                    MyBankDialog dialog = new MyBankDialog(getActivity());
                    dialog.setmOnClickListener(this);
                    dialog.show();
                } else {
                    if (mCardList != null && mCardList.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cards", (Serializable) mCardList);
                        bundle.putDouble("balance", balance);
                        changeView(WithdrawActivity.class, bundle);
                    }
                }
            }
        } else if (what == GET_PERSONINFO_REQUEST_CODE) {
            // This reply ends the pull-to-refresh, even if the other two requests are still
            // pending.
            pcfl_refresh.refreshComplete();
            UserBean mUserBean = (UserBean) bean;
            if (mUserBean != null) {
                // The fresh profile is cached first, because upPersonDate reads only from the
                // cache.
                ACache.get(getActivity()).put("userBean", mUserBean);
                upPersonDate();
            }
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        // Any failed request clears the HUD and stops the refresh spinner.
        SimpleHUD.dismiss();
        pcfl_refresh.refreshComplete();
        if (what == GET_ORDER_INFO) {
            // For the role-status request, a 400 status opens MyRoleActivity with no bundle. Any
            // other failure only clears the loading UI.
            if (status == 400) {
                changeView(MyRoleActivity.class, null);
                return;
            }
        }
    }
}
