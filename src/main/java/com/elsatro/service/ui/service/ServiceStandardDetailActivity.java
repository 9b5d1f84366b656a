/*
 * Shows one service standard passed in the intent's "bundle" extra, and lets the viewer buy it,
 * edit it, take it down or use it, depending on the FLAG string in that bundle. Except in preview
 * mode, onCreate fetches fresh details by id. The result replaces mStandardBean, fills the header
 * views through showData and reaches the first tab's fragment through setData. Every server call
 * passes a request code that comes back as `what` in onSuccess/onFail, which route the result. The
 * radio group switches the FragmentTabHost between its two tabs.
 */
package com.elsatro.service.ui.service;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.PayActivity;
import com.elsatro.service.ui.release.ReleaseNewStandardActivity;
import com.elsatro.service.ui2.AddServiceActivity;
import com.elsatro.service.ui2.SjroleActivity;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务标准详情
 *
 */

public class ServiceStandardDetailActivity extends ElsaTroBaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Key under which callers put one of the four FLAG_* values below; onCreate compares the
     * stored string against each of them to pick the screen mode.
     */
    public static final String FLAG = "flag"; // 包内传递标示
    public static final String FLAG_EDIT = "flag_edit";  // 编辑
    public static final String FLAG_BOUGHT = "flag_bought";  // 购买过
    public static final String FLAG_LOOK = "flag_look";  // 预览
    public static final String FLAG_USER = "flag_use";  // 使用标准
    /**
     * Read from the intent before initView runs, because initView hands this same bundle to both
     * tab fragments as their arguments.
     */
    private Bundle bundle;

    private TextView tv_city, tv_name, tv_publish_time, tv_sell_num, tv_boswer, tv_service_price,
            tv_service_name;
    private FrameLayout tabcontent;
    private TabWidget tabs;
    private FragmentTabHost tabhost;
    private Button btn_buy, btn_edit, btn_del, btn_use;
    private LinearLayout layout_botoom, layout_content;
    private RadioGroup rg_group;
    private RadioButton rb_1, rb_2;
    private RoundedImageView iv_photo;

    private StandardBean mStandardBean;
    /**
     * Request codes given to each JSONHttpResponseHandler and returned as `what`, so
     * onSuccess/onFail can tell the detail, order and delete responses apart.
     */
    final private int GET_DETAIL_CODE = 1, // 获取标准详情
            CREATE_ORDER_CODE = 2,
            DEL_SERVICE_STANDARD = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicestandard_detail);
        // Must come before initView: if it ran after, both tab fragments would be created with
        // null arguments.
        bundle = getIntent().getBundleExtra("bundle");
        initView();
        setTitle("服务标准详情");
        // With no bundle, mStandardBean stays null and no request is sent, so the screen shows
        // only the layout's defaults.
        if (bundle != null) {
            mStandardBean = (StandardBean) bundle.getSerializable(StandardBean.KEY);
            // The default "" means a missing flag matches none of the constants and falls through
            // to the final else branch.
            if (bundle.getString(FLAG, "").equals(FLAG_EDIT)) {
                btn_buy.setVisibility(View.GONE);
                btn_edit.setVisibility(View.VISIBLE);
                btn_del.setVisibility(View.VISIBLE);
            } else if (bundle.getString(FLAG, "").equals(FLAG_BOUGHT)) {
                layout_botoom.setVisibility(View.GONE);
            } else if (bundle.getString(FLAG, "").equals(FLAG_LOOK)) {
                setTitle("标准预览");
                rg_group.setVisibility(View.GONE);
                layout_botoom.setVisibility(View.GONE);
                tv_publish_time.setVisibility(View.GONE);
                tv_sell_num.setVisibility(View.GONE);
                tv_boswer.setVisibility(View.GONE);
                findViewById(R.id.view_line).setVisibility(View.GONE);
                showData();
                setData(mStandardBean);
            } else if (bundle.getString(FLAG, "").equals(FLAG_USER)) {
                btn_use.setVisibility(View.VISIBLE);
                layout_botoom.setVisibility(View.GONE);
            } else {
                // With no recognised flag, the bottom bar is hidden when the viewer owns the
                // standard; others see only buy.
                if (UserBean.isSelf(this, mStandardBean.userId)) {
                    layout_botoom.setVisibility(View.GONE);
                }
                btn_edit.setVisibility(View.GONE);
                btn_del.setVisibility(View.GONE);
            }
            // Every mode except preview shows a loading state over layout_content and reloads the
            // standard from the server by its id.
            if (!bundle.getString(FLAG, "").equals(FLAG_LOOK)) {
                setLoadViewHelper(layout_content);
                showLoading();
                getDetail();
            }
        }
    }

    private void initView() {
        btn_use = (Button) findViewById(R.id.btn_use);
        layout_botoom = (LinearLayout) findViewById(R.id.layout_botoom);
        btn_edit = (Button) findViewById(R.id.btn_edit);
        btn_del = (Button) findViewById(R.id.btn_del);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        rb_1 = (RadioButton) findViewById(R.id.rb_1);
        rb_2 = (RadioButton) findViewById(R.id.rb_2);
        rg_group = (RadioGroup) findViewById(R.id.rg_group);
        iv_photo = (RoundedImageView) findViewById(R.id.iv_photo);

        tv_service_name = (TextView) findViewById(R.id.tv_service_name);
        tv_service_price = (TextView) findViewById(R.id.tv_service_price);
        tv_sell_num = (TextView) findViewById(R.id.tv_sell_num);
        tv_boswer = (TextView) findViewById(R.id.tv_boswer);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_publish_time = (TextView) findViewById(R.id.tv_publish_time);
        tv_city = (TextView) findViewById(R.id.tv_city);

        tabs = (TabWidget) findViewById(android.R.id.tabs);
        tabcontent = (FrameLayout) findViewById(android.R.id.tabcontent);
        tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab. The tabs are tagged "0" and "1", and setData looks up tag
        // "0" to reach ServiceStandarNewDetailFragment.
        tabhost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabhost.addTab(tabhost.newTabSpec("0").setIndicator("0"), ServiceStandarNewDetailFragment.class, bundle);
        tabhost.addTab(tabhost.newTabSpec("1").setIndicator("1"), UseServiceStandarDetailFragment.class, bundle);

        btn_buy.setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        btn_del.setOnClickListener(this);
        rg_group.setOnCheckedChangeListener(this);
        btn_use.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_buy: // 购买
                // Buying needs a logged-in user who is also a seller. Users who are not logged in
                // go to login, and logged-in non-sellers go to SjroleActivity.
                if (!UserBean.isLogin(this)) {
                    changeView(LoginActivity.class, null);
                } else { // 是否是商家
                    if (UserBean.isSeller(this)) { // 创建购买订单
                        createBuyOrder();
                    } else {
                        changeView(SjroleActivity.class, null);
                    }
                }
                break;
            case R.id.btn_edit:
                // Editing is refused once the standard has been used by a service or sold. The
                // used check runs first, so its message wins when both counts are above zero.
                if (mStandardBean.usedCount > 0) {
                    PromptManager.showToast(this, "您的标准已经被服务采用，" +
                            "不能编辑");
                } else if (mStandardBean.salesCount > 0) {
                    PromptManager.showToast(this, "您的标准已售出，不能编辑");
                } else {
                    UIAlertView.showAlertView(this, "温馨提示",
                            getString(R.string.edit_standard_tip), new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                                @Override
                                public void OnAlertViewClick(int index) {
                                    // The buttons are {"否", "是"}, so only index 1 (the second
                                    // button) opens the editor; index 0 just closes the dialog.
                                    switch (index) {
                                        case 1:
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable(StandardBean.KEY, mStandardBean);
                                            // The editor receives FLAG_EDIT together with the
                                            // current bean, so it opens in edit mode.
                                            bundle.putString(ServiceStandardDetailActivity.FLAG,
                                                    ServiceStandardDetailActivity.FLAG_EDIT);
                                            changeView(ReleaseNewStandardActivity.class, bundle);
                                            break;
                                    }
                                }
                            }
                    );
                }
                break;
            case R.id.btn_del: // 下架
                UIAlertView.showAlertView(this, "温馨提示", "您确认要下架吗?",
                        new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                            @Override
                            public void OnAlertViewClick(int index) {
                                switch (index) {
                                    // Only the second button ("是") sends the delete request; the
                                    // result arrives in onSuccess/onFail under
                                    // DEL_SERVICE_STANDARD.
                                    case 1:
                                        serviceStandardDel();
                                        break;
                                }
                            }
                        }
                );
                break;
            case R.id.btn_use:
                // Reuses the bundle this activity was started with and swaps in the bean, which
                // the detail request may have refreshed.
                Bundle bundle = getIntent().getBundleExtra("bundle");
                bundle.putSerializable(StandardBean.KEY, mStandardBean);
                changeView(AddServiceActivity.class, bundle, true);
                break;
        }
    }

    /**
     * Reads every field from mStandardBean, so it must run only after that bean is set. For
     * example, salesCount 3 gives "售出:3", and createTime is formatted as yyyy.MM.dd before "发表于".
     */
    private void showData() {
        ImageUtil.displayImage(this, mStandardBean.logo, iv_photo);
        tv_service_name.setText(mStandardBean.title);
        tv_service_price.setText(mStandardBean.fullTagName);
        tv_sell_num.setText(String.format("售出:%d", mStandardBean.salesCount));
        tv_boswer.setText(String.format("浏览:%d", mStandardBean.viewCount));
        tv_name.setText(mStandardBean.userName);
        tv_city.setText(mStandardBean.city);
        tv_publish_time.setText(String.format("%s发表于", DateUtil.longToString(
                mStandardBean.createTime, "yyyy.MM.dd")));
    }

    private void setData(final StandardBean bean) {
        // Right after addTab the tag "0" fragment may not be attached yet. In that case the lookup
        // is retried once after 200 ms, and if it is still missing the bean is not delivered.
        ServiceStandarNewDetailFragment serviceStandarDetailFragment = (ServiceStandarNewDetailFragment) getSupportFragmentManager().findFragmentByTag("0");
        if (serviceStandarDetailFragment == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceStandarNewDetailFragment serviceStandarDetailFragment = (ServiceStandarNewDetailFragment) getSupportFragmentManager().findFragmentByTag("0");
                    if (serviceStandarDetailFragment != null) {
                        serviceStandarDetailFragment.setData(bean);
                    }
                }
            }, 200);
        } else {
            serviceStandarDetailFragment.setData(bean);
        }
    }

    private void getDetail() {
        showLoading();
        RequestParams params = new RequestParams();
        // The id comes from the bean passed in the intent, which holds at least the id even before
        // details load.
        params.add("id", mStandardBean.id);
        HttpClients.getInstance(this).getStandardDetail(params, new JSONHttpResponseHandler<StandardBean>(this, StandardBean.class, GET_DETAIL_CODE));
    }

    // 创建购买订单
    private void createBuyOrder() {
        // Opens a loading HUD; onFail dismisses it on failure.
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        // The order refers to this standard by id; the fee is copied from the loaded bean and the
        // other amounts are sent as fixed values.
        params.put("refId", mStandardBean.id);
        params.put("refType", 1);
        params.put("buyCount", "0");
        params.put("fee", mStandardBean.fee);
        params.put("payForFee", "0");
        params.put("boolPayFor", "false");
        HttpClients.getInstance(this).createBuyOrder(params, new JSONHttpResponseHandler<ServiceOrderBean>(this, ServiceOrderBean.class, CREATE_ORDER_CODE));
    }

    // 下架
    private void serviceStandardDel() {
        RequestParams params = new RequestParams();
        params.add("id", mStandardBean.id);
        // Passes no result class, since only success or failure of the delete matters.
        HttpClients.getInstance(this).serviceStandardDel(params, new JSONHttpResponseHandler<>(this, null, DEL_SERVICE_STANDARD));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        switch (what) {
            case GET_DETAIL_CODE:
                // Replaces the bean passed in with the server's copy, so later edit checks
                // (usedCount, salesCount), buying and use all see current values.
                mStandardBean = (StandardBean) bean;
                showData();
                setData(mStandardBean);
                break;
            case CREATE_ORDER_CODE: // 创建订单成功
                ServiceOrderBean orderBean = (ServiceOrderBean) bean;
                // Attaches the standard to the new order so that PayActivity receives both in one
                // serializable object, along with flag "standard".
                orderBean.mStandardBean = mStandardBean;
                Bundle bundle = new Bundle();
                bundle.putSerializable("ServiceOrderBean", orderBean);
                bundle.putString("flag", "standard");
                changeView(PayActivity.class, bundle, true);
                break;
            case DEL_SERVICE_STANDARD:
                PromptManager.showToast(this, "下架成功");
                // Closes the detail screen once the standard has been taken down.
                finish();
                break;
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        // Dismisses any loading HUD first, whatever request failed.
        SimpleHUD.dismiss();
        // A delete failure shows the server's "message" field instead of the base handling. If the
        // body is missing (no answer), not JSON or lacks that field, the base handling applies.
        if (what == DEL_SERVICE_STANDARD && responeString != null) {
            try {
                JSONObject json = new JSONObject(responeString);
                UIAlertView.showAlertView(this, "下架标准提示", json.getString("message"),
                        new String[]{"谢谢,我知道了"}, null);
            } catch (JSONException e) {
                e.printStackTrace();
                super.onFail(what, status, responeString, ex);
            }
        } else {
            super.onFail(what, status, responeString, ex);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rb_1 shows tab 0 (ServiceStandarNewDetailFragment) and rb_2 shows tab 1
        // (UseServiceStandarDetailFragment).
        if (checkedId == R.id.rb_1) {
            tabhost.setCurrentTab(0);
        } else if (checkedId == R.id.rb_2) {
            tabhost.setCurrentTab(1);
        }
    }

}
