/*
 * Seller shop home page: it loads the shop's details into the header and shows an unread count
 * badge on the service orders entry. onCreate binds views and sets layout_content as the loading
 * and error area before the first detail request. onResume fetches the badge count each time the
 * page comes back to the foreground. Both replies come back through onSuccess, keyed by
 * SHOP_DETAIL or GET_MESSAGE_COUNT. The shop settings screen is opened with request code 200, and
 * a successful return reloads the details.
 */
package com.elsatro.service.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.service.ServiceStandardActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.widget.MsgView;
import com.elsatro.service.widget.UnreadMsgUtils;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：我的店铺
 */
public class MyShopActivity extends ElsaTroBaseActivity {
    private LinearLayout layout_content;
    private RoundedImageView riv_shop_photo;
    private TextView tv_shopname;
    private TextView tv_coupon;
    /**
     * Null until the first detail reply arrives. It is also written to ACache under "shop" for
     * other screens to read.
     */
    private ShopBean mShopBean; // 店铺详情
    private LinearLayout layout_setshop;
    private LinearLayout layout_my_service_standard;
    private LinearLayout layout_standard_list;
    private LinearLayout layout_my_service;

    private final int SHOP_DETAIL = 1;
    private final int GET_MESSAGE_COUNT = 2;
    private LinearLayout layout_my_service_orders;
    private MsgView msg_service_orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshop);
        initView();
        // Must follow initView, which binds layout_content, and come before getShopDetail, whose
        // showLoading draws into this helper's area.
        setLoadViewHelper(layout_content);
        getShopDetail();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        setTitle("我的店铺");

        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        riv_shop_photo = (RoundedImageView) findViewById(R.id.riv_shop_photo);
        tv_shopname = (TextView) findViewById(R.id.tv_shopname);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        layout_setshop = (LinearLayout) findViewById(R.id.layout_setshop);
        layout_my_service_standard = (LinearLayout) findViewById(R.id.layout_my_service_standard);
        layout_standard_list = (LinearLayout) findViewById(R.id.layout_standard_list);
        layout_my_service = (LinearLayout) findViewById(R.id.layout_my_service);
        msg_service_orders = (MsgView) findViewById(R.id.msg_service_orders);
        layout_my_service_orders = (LinearLayout) findViewById(R.id.layout_my_service_orders);


        layout_setshop.setOnClickListener(this);
        layout_my_service_standard.setOnClickListener(this);
        layout_standard_list.setOnClickListener(this);
        layout_my_service.setOnClickListener(this);
        layout_my_service_orders.setOnClickListener(this);

        // The badge starts at 0 until the first count reply updates it.
        UnreadMsgUtils.show(msg_service_orders, 0);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_setshop://设置店铺
                Bundle bundle = new Bundle();
                // If details have not loaded yet, an empty ShopBean is passed, so the settings
                // screen always gets a non-null "shopBean".
                if (mShopBean == null)
                    mShopBean = new ShopBean();
                bundle.putSerializable("shopBean", mShopBean);
                // 200 is the request code that onActivityResult checks to reload the details.
                changeViewForResult(SetShopActivity.class, bundle, 200);
                break;
            case R.id.layout_my_service_standard://我的服务标准
                Bundle bundle1 = new Bundle();
                bundle1.putInt("index", 1);
                changeView(MyStandardManagerActivity.class, bundle1);
                break;
            case R.id.layout_standard_list://服务资费列表页面
                changeView(ServiceStandardActivity.class, null);
                break;
            case R.id.layout_my_service://发布的服务
                changeView(MyReleaseServiceActivity.class, null);
                break;
            case R.id.layout_my_service_orders://服务订单
                changeView(MyServiceOrderActivity.class, null);
                break;
        }
    }

    /**
     * 获取我的消息数量
     */
    private void getMessageCount() {
        RequestParams params = new RequestParams();
        // No bean class is passed, so onSuccess parses the raw response string itself.
        HttpClients.getInstance(this).geMessageCount(params, new JSONHttpResponseHandler<ShopBean>(this, null, GET_MESSAGE_COUNT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMessageCount();
    }

    /**
     * 请求店铺详情
     */
    private void getShopDetail() {
        showLoading();
        RequestParams requestParams = new RequestParams();
        HttpClients.getInstance(this).getShopDetails(requestParams, new JSONHttpResponseHandler<ShopBean>(this, ShopBean.class, SHOP_DETAIL));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 刷新店铺详情
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            getShopDetail();
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == SHOP_DETAIL) {
            // An empty response body leaves the header and cache as they are.
            if (!TextUtils.isEmpty(responeString)) {
                mShopBean = (ShopBean) bean;
                ACache.get(this).put("shop", mShopBean);
                // Logo and title are each applied only when non-empty, so a missing field keeps
                // whatever the view already shows.
                if (!TextUtils.isEmpty(mShopBean.logo))
                    ImageUtil.displayImage(this, mShopBean.logo, riv_shop_photo);
                if (!TextUtils.isEmpty(mShopBean.title))
                    tv_shopname.setText(mShopBean.title);
            }
        } else if (what == GET_MESSAGE_COUNT && !TextUtils.isEmpty(responeString)) {
            try {
                // The outer JSON is parsed with fastjson into BaseBean, its data string is parsed
                // again with org.json, and the "commodity" count from it goes on the badge. A
                // parse failure is only logged, and the badge keeps its old value.
                BaseBean bean2 = JSON.parseObject(responeString, BaseBean.class);
                JSONObject jsonObject = new JSONObject(bean2.data);
                UnreadMsgUtils.show(msg_service_orders, jsonObject.getInt("commodity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // This runs for a failure of either request, so a failed badge count also shows the error
        // view. Its retry reloads the shop details only.
        showError(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getShopDetail();
            }
        });
    }
}
