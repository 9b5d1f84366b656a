package com.elsatro.service.ui.personal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.MoneyBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.ui.apply.AppleRoleManagerActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.CircleImageView;
import com.elsatro.service.widget.MsgView;
import com.elsatro.service.widget.SimpleHUD;
import com.elsatro.service.widget.UnreadMsgUtils;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment2 extends ElsaTroBaseFragment {
    private View rootView;

    // 头像
    private CircleImageView civ_photo;
    // 名字
    private TextView tv_name;
    //角色标签
    private TextView tv_role_lable;

    // 申请角色
    private TextView tv_role;
    //余额
    private TextView tv_balance, tv_coupon;
    private MsgView msg_shop, msg_orders, msg_answer, msg_problem;
    // 余额
    private LinearLayout layout_balance;
    private LinearLayout layout_personal;
    private LinearLayout layout_coupon;
    // 店铺
    private LinearLayout layout_shop;
    // 我发布的问题
    private LinearLayout layout_myproblem;
    // 我回答的问题
    private LinearLayout layout_myaswer;
    // 我的服务订单
    private LinearLayout layout_myorders;
    private LinearLayout layout_attention;
    // 邀请好友
    private LinearLayout layout_recommend;
    //帮助
    private LinearLayout layout_help;
    private TextView btn_logout;
    /**
     * Every handler reports back to this fragment, and onSuccess routes responses by these codes,
     * so the codes must stay distinct from one another.
     */
    private final int GET_ORDER_INFO = 16;
    private final int GET_PERSONINFO_REQUEST_CODE = 0x121;
    private PtrClassicFrameLayout pcfl_refresh;

    private final int  GET_MESSAGE_COUNT = 2;
    private final int GET_FUND_DETAIL=2360;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated only once and reused each time the view is recreated, so initView
        // and its listeners run once and the widgets keep their state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal2, null);
            initView(rootView);
        }
        // The cached view may still be attached to the container of an earlier view creation, so
        // it is detached first; returning a view that already has a parent makes the fragment
        // manager's addView throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(final View rootView) {
        pcfl_refresh=(PtrClassicFrameLayout)rootView.findViewById(R.id.pcfl_refresh) ;
        layout_personal = (LinearLayout) rootView.findViewById(R.id.layout_personal);
        civ_photo = (CircleImageView) rootView.findViewById(R.id.civ_photo);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_role_lable = (TextView) rootView.findViewById(R.id.tv_role_lable);
        tv_role = (TextView) rootView.findViewById(R.id.tv_role);
        tv_balance = (TextView) rootView.findViewById(R.id.tv_balance);
        layout_balance = (LinearLayout) rootView.findViewById(R.id.layout_balance);
        tv_coupon = (TextView) rootView.findViewById(R.id.tv_coupon);
        layout_coupon = (LinearLayout) rootView.findViewById(R.id.layout_coupon);
        msg_shop = (MsgView) rootView.findViewById(R.id.msg_shop);
        layout_shop = (LinearLayout) rootView.findViewById(R.id.layout_shop);
        layout_myproblem = (LinearLayout) rootView.findViewById(R.id.layout_myproblem);
        layout_myaswer = (LinearLayout) rootView.findViewById(R.id.layout_myaswer);
        msg_orders = (MsgView) rootView.findViewById(R.id.msg_orders);
        layout_myorders = (LinearLayout) rootView.findViewById(R.id.layout_myorders);
        layout_attention = (LinearLayout) rootView.findViewById(R.id.layout_attention);
        layout_recommend = (LinearLayout) rootView.findViewById(R.id.layout_recommend);
        layout_help = (LinearLayout) rootView.findViewById(R.id.layout_help);
        btn_logout = (TextView) rootView.findViewById(R.id.btn_logout);
        msg_answer = (MsgView) rootView.findViewById(R.id.msg_myanswer);
        msg_problem = (MsgView) rootView.findViewById(R.id.msg_myproblem);

        layout_personal.setOnClickListener(this);
        layout_balance.setOnClickListener(this);
        layout_coupon.setOnClickListener(this);
        layout_shop.setOnClickListener(this);
        layout_myproblem.setOnClickListener(this);
        layout_myaswer.setOnClickListener(this);
        layout_myorders.setOnClickListener(this);
        layout_attention.setOnClickListener(this);
        layout_recommend.setOnClickListener(this);
        layout_help.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        tv_role.setOnClickListener(this);

        // Badges start at zero until the count response arrives.
        UnreadMsgUtils.show(msg_shop, 0);
        UnreadMsgUtils.show(msg_orders, 0);
        UnreadMsgUtils.show(msg_answer, 0);
        UnreadMsgUtils.show(msg_problem, 0);

        pcfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return false;
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down reloads the profile and funds only; message counts are reloaded only
                // in onResume.
                HttpClients.getInstance(getActivity()).getPersonInfo(
                        new RequestParams(),
                        new JSONHttpResponseHandler(PersonalFragment2.this, UserBean.class,
                                GET_PERSONINFO_REQUEST_CODE));
                HttpClients.getInstance(getActivity()).getFundDetail(new RequestParams(),
                        new JSONHttpResponseHandler(PersonalFragment2.this, MoneyBean.class, GET_FUND_DETAIL));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The bundle stays null for every destination except the coupon screen.
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.layout_attention:// 关注
                changeView(FollowActivity.class, bundle);
                break;
            case R.id.layout_personal:// 个人信息
                changeView(PerfectInfoActivity.class, bundle);
                break;
            case R.id.tv_role:// 申请角色
                getCurrentRoleStatus();
                break;
            case R.id.layout_balance:// 余额
                changeView(TransactionDetailsActivity.class, bundle);
                break;
            case R.id.layout_coupon:// 代金券
                bundle = new Bundle();
                // The coupon screen receives activity_from set to 1.
                bundle.putInt("activity_from", 1);
                changeView(MyCouponActivity.class, bundle);
                break;
            case R.id.layout_shop:// 店铺
                changeView(MyShopActivity.class, bundle);
                break;
            case R.id.layout_myproblem:// 我发布的求助问题
                changeView(MyProblemActivity.class, bundle);
                break;
            case R.id.layout_myaswer:// 我回答的问题
                changeView(AnswerListActivity.class, bundle);
                break;
            case R.id.layout_myorders:// 我的服务订单
                changeView(MyBuyServiceActivity.class, bundle);
                break;
            case R.id.layout_recommend:// 邀请好友
                changeView(RelationshipActivity.class, bundle);
                break;
            case R.id.layout_help:// 帮助中心
                changeView(HelperCenterActivity.class, bundle);
                break;
            case R.id.btn_logout:// 退出
                UIAlertView.showAlertView(getActivity(), "温馨提示", "是否退出登录", new String[]{"否", "是"},
                        new UIAlertView.OnAlertViewClickListener() {
                            @Override
                            public void OnAlertViewClick(int i) {
                                switch (i) {
                                    // Only the second button, index 1, logs out. The token and the
                                    // cached user are removed and all activities are closed before
                                    // the login screen opens.
                                    case 1:
                                        ACache mACache = ACache.get(getActivity());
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
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HttpClients.getInstance(getActivity()).getPersonInfo(
                new RequestParams(),
                new JSONHttpResponseHandler(PersonalFragment2.this, UserBean.class,
                        GET_PERSONINFO_REQUEST_CODE));
        HttpClients.getInstance(getActivity()).getFundDetail(new RequestParams(),
                new JSONHttpResponseHandler(PersonalFragment2.this, MoneyBean.class, GET_FUND_DETAIL));
        getMessageCount();
        // The cached user is shown right away, and the profile response redraws it when it
        // arrives.
        upPersonDate();
        // onResume sends its own requests, so a refresh indicator that is not an auto-refresh is
        // closed at once.
        if (!pcfl_refresh.isAutoRefresh()) {
            pcfl_refresh.refreshComplete();
        }
    }

    public void getMessageCount(){
        HttpClients.getInstance(getActivity()).geMessageCount(
                new RequestParams(),
                new JSONHttpResponseHandler(PersonalFragment2.this, null, GET_MESSAGE_COUNT));
    }
    /**
     * 获取当前角色状态 （是否审核通过）
     */
    private void getCurrentRoleStatus() {
        // onFail dismisses this loading HUD.
        SimpleHUD.showLoadingMessage(getActivity(), "请稍等...", true);
        RequestParams params = new RequestParams();
        HttpClients.getInstance(getActivity()).getCurrentRoleStatus(params,
                new JSONHttpResponseHandler(PersonalFragment2.this, OrderBean.class, GET_ORDER_INFO));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == GET_ORDER_INFO) {// 身份信息
            OrderBean orderBean = (OrderBean) bean;
            Bundle bundle = new Bundle();
            bundle.putSerializable("orderBean", orderBean);
            // A finished request opens MyRoleActivity. Otherwise the cached role decides: SELLER
            // and AGENT also go to MyRoleActivity, and every other role goes to the application
            // screen. Both destinations receive the OrderBean.
            if (orderBean.status.equals("REQUEST_FINISHED")) {// 审核通过
                changeView(MyRoleActivity.class, bundle);
            } else {
                // This reads the user cached at 282 by the profile response, or earlier.
                UserBean userBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");
                if (userBean.role.equals("SELLER") || userBean.role.equals("AGENT")) {//已经审核通过的情况
                    changeView(MyRoleActivity.class, bundle);
                } else {//未填写资料 状态为待审核
                    changeView(AppleRoleManagerActivity.class, bundle);
                }
            }
        } else if (what == GET_PERSONINFO_REQUEST_CODE) {
            // Only the profile response ends the pull-to-refresh spinner; the fund response does
            // not.
            pcfl_refresh.refreshComplete();
            UserBean mUserBean = (UserBean) bean;
            if (mUserBean != null) {
                ACache.get(getActivity()).put("userBean", mUserBean);
                upPersonDate();
            }
        } else if (what == GET_FUND_DETAIL) {
            MoneyBean moneyBean = (MoneyBean) bean;
            double balance = moneyBean.fundBalance;
            tv_balance.setText(StringUtil.getNumber(StringUtil.saveDouble(balance)) + "元");
            tv_coupon.setText(StringUtil.getNumber(StringUtil.saveDouble(moneyBean.cashCouponFundBalance)) + "元");
        } else if (what == GET_MESSAGE_COUNT) {//获取我的 消息数量
            try {
                // The count request was made with a null bean class, so the raw response is parsed
                // here. The data field must be a JSON object with the four integer keys; a missing
                // key throws JSONException, which is caught, and the badges keep their previous
                // values.
                BaseBean baseBean = JSON.parseObject(responeString, BaseBean.class);
                JSONObject object = new JSONObject(baseBean.data);
                int commodity = object.getInt("commodity");
                int commodityBuy = object.getInt("commodityBuy");
                int requirementReply = object.getInt("requirementReply");
                int requirement = object.getInt("requirement");
                UnreadMsgUtils.show(msg_shop, commodity);
                UnreadMsgUtils.show(msg_orders, commodityBuy);
                UnreadMsgUtils.show(msg_answer, requirementReply);
                UnreadMsgUtils.show(msg_problem, requirement);

                ((MainActivity) getActivity()).setWeMessageTotal(commodity + commodityBuy + requirementReply + requirement);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Redraws the header and the role-dependent rows from the cached user, and does nothing when
     * no user is cached. USER hides shop, problems, answers and orders along with their dividers.
     * SELLER and AGENT see every row. Any other role sees all rows except the shop.
     */
    private void upPersonDate() {
        UserBean mUserBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");
        if (mUserBean != null) {
            if (!TextUtils.isEmpty(mUserBean.avatar)) {
                ImageUtil.displayImage(getActivity(), mUserBean.avatar, civ_photo);
            }
            // AGENT users have no apply-role button.
            tv_role.setVisibility(mUserBean.role.equals("AGENT") ? View.GONE : View.VISIBLE);
            tv_name.setText(mUserBean.nickName);
            tv_role_lable.setText(mUserBean.getRoleInfo());
        }
        if (mUserBean == null) {
            return;
        }
        //普通人（买家）
        if (mUserBean.role.equals("USER")) {
            layout_shop.setVisibility(View.GONE);
            rootView.findViewById(R.id.view_shop).setVisibility(View.GONE);
            layout_myproblem.setVisibility(View.GONE);
            rootView.findViewById(R.id.view_myproblem).setVisibility(View.GONE);
            layout_myaswer.setVisibility(View.GONE);
            rootView.findViewById(R.id.view_myanswer).setVisibility(View.GONE);
            layout_myorders.setVisibility(View.GONE);
        } else {
            layout_myproblem.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_myproblem).setVisibility(View.VISIBLE);
            layout_myaswer.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_myanswer).setVisibility(View.VISIBLE);
            layout_myorders.setVisibility(View.VISIBLE);
            if (mUserBean.role.equals("SELLER") || mUserBean.role.equals("AGENT")) {
                layout_shop.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.view_shop).setVisibility(View.VISIBLE);
            } else {
                layout_shop.setVisibility(View.GONE);
                rootView.findViewById(R.id.view_shop).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        SimpleHUD.dismiss();
        // Only a 400 status on the role-status request navigates, opening MyRoleActivity without a
        // bundle; a failed profile request also ends the pull-to-refresh spinner.
        if (what == GET_ORDER_INFO) {
            if (status == 400) {// 还未申请过角色
                changeView(MyRoleActivity.class, null);
            }
        } else if (what == GET_PERSONINFO_REQUEST_CODE) {
            pcfl_refresh.refreshComplete();
        }
    }
}
