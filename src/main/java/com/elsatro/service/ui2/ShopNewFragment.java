/*
 * Seller dashboard fragment that shows shop counts and routes each tile to a management or
 * publishing screen. The root view is inflated once and reused. Each time the fragment resumes it
 * sends two requests, shop details and business counts, and onSuccess and onFail tell the replies
 * apart by the codes SHOP_DETAIL and BUSINESS_COUNT. The shop reply is stored in mShopBean and
 * cached under "shop"; the count reply fills three text views. Clicks on the shop and standard
 * tiles depend on whether mShopBean has loaded. The two publish tiles check seller status and the
 * cached user's shopId.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.BusinessCountBean;
import com.elsatro.service.bean.CountBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.personal.MyReleaseServiceActivity;
import com.elsatro.service.ui.personal.MyServiceOrderActivity;
import com.elsatro.service.ui.personal.MyStandardManagerActivity;
import com.elsatro.service.ui.personal.SetShopActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.MsgView;
import com.elsatro.service.widget.UnreadMsgUtils;
import com.loopj.android.http.RequestParams;

public class ShopNewFragment extends ElsaTroBaseFragment {

    private LinearLayout layout_service_orders;
    private LinearLayout layout_content;
    private LinearLayout layout_shop;
    private LinearLayout layout_service;
    private LinearLayout layout_standard;
    private TextView tv_service_order_number;
    private TextView tv_service_sell_number;
    private TextView tv_standard_number;
    private MsgView msg_view;

    private LinearLayout layout_release_service;
    private LinearLayout layout_release_standard;

    /**
     * Request codes handed to JSONHttpResponseHandler; they come back as `what` in onSuccess and
     * onFail, which is the only way the two replies are told apart.
     */
    private final int SHOP_DETAIL = 1;
    private final int BUSINESS_COUNT = 2;

    /**
     * Shop details from the last SHOP_DETAIL reply with a non-empty body; it stays null until
     * then, and the standard tile is gated on that.
     */
    private ShopBean mShopBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only while rootView is null, so a recreated fragment view
        // reuses the same widgets, and every field set in initView stays valid.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.activity_shownew, null);
            initView(rootView);
        }
        // A kept root view may still be attached to the container it had before, and Android
        // rejects adding a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        msg_view = (MsgView) rootView.findViewById(R.id.msg_view);

        layout_content = (LinearLayout) rootView.findViewById(R.id.layout_content);

        layout_service_orders = (LinearLayout) rootView.findViewById(R.id.layout_service_orders);
        tv_service_order_number = (TextView) rootView.findViewById(R.id.tv_service_order_number);
        layout_shop = (LinearLayout) rootView.findViewById(R.id.layout_shop);
        layout_service = (LinearLayout) rootView.findViewById(R.id.layout_service);
        tv_service_sell_number = (TextView) rootView.findViewById(R.id.tv_service_sell_number);
        layout_standard = (LinearLayout) rootView.findViewById(R.id.layout_standard);
        tv_standard_number = (TextView) rootView.findViewById(R.id.tv_standard_number);

        layout_release_standard = (LinearLayout) rootView.findViewById(R.id.layout_release_standard);
        layout_release_service = (LinearLayout) rootView.findViewById(R.id.layout_release_service);

        layout_service_orders.setOnClickListener(this);
        layout_shop.setOnClickListener(this);
        layout_service.setOnClickListener(this);
        layout_standard.setOnClickListener(this);
        layout_release_service.setOnClickListener(this);
        layout_release_standard.setOnClickListener(this);

        // The badge starts at zero and changes only when a host calls setCount.
        UnreadMsgUtils.show(msg_view, 0);

        // layout_content is registered with the base class's load helper and put into its loading
        // state; a failed SHOP_DETAIL request later replaces this with an error view that offers a
        // retry.
        setLoadViewHelper(layout_content);
        showLoading();
    }

    private void getShopDetail() {
        HttpClients.getInstance(getActivity()).getShopDetails(new RequestParams(),
                new JSONHttpResponseHandler<>(this, ShopBean.class, SHOP_DETAIL));
    }

    /**
     * Both requests are sent again on every resume, so the counts and shop data are refreshed
     * after the user returns from any screen opened here. The cast requires the host activity to
     * be a MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        getShopDetail();
        HttpClients.getInstance(getActivity()).getBusinessCount(new RequestParams(),
                new JSONHttpResponseHandler<>(this, BusinessCountBean.class, BUSINESS_COUNT));

        ((MainActivity) getActivity()).updateMenu(2);
    }

    /**
     * This does nothing when called before initView has run, because msg_view is still null, or
     * when countBean is null; in either case the badge keeps its last value.
     */
    public void setCount(CountBean countBean) {
        if (msg_view != null) {
            if (countBean != null) {
                UnreadMsgUtils.show(msg_view, countBean.sellerCount);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_shop://店铺
                Bundle bundle = new Bundle();
                // If shop details have not arrived yet, an empty ShopBean is sent, so
                // SetShopActivity still receives a non-null "shopBean" extra.
                if (mShopBean == null)
                    mShopBean = new ShopBean();
                bundle.putSerializable("shopBean", mShopBean);
                changeView(SetShopActivity.class, bundle);
                break;
            case R.id.layout_service_orders://我的服务单
                changeView(MyServiceOrderActivity.class, null);
                break;
            case R.id.layout_service://我的服务
                changeView(MyReleaseServiceActivity.class, null);
                break;
            case R.id.layout_standard://我的标准
                // The standard manager opens only after a shop reply has been stored; until then a
                // toast is shown.
                if (mShopBean != null)
                    changeView(MyStandardManagerActivity.class, null);
                else
                    PromptManager.showToast(getActivity(), "请设备店铺信息");
                break;
            case R.id.layout_release_service://发布服务
                // A seller whose cached user has a non-empty shopId goes to SearchActivity with
                // flag "flag_service_release"; a seller with no shopId gets a toast; a non-seller
                // is sent to SjroleActivity.
                if (UserBean.isSeller(getActivity())) {
                    UserBean mUserBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");
                    if (!TextUtils.isEmpty(mUserBean.shopId)) {
                        bundle = new Bundle();
                        bundle.putString("flag", "flag_service_release");
                        changeView(SearchActivity.class, bundle);
                    } else {
                        PromptManager.showToast(getActivity(), "请完善店铺信息");
                    }
                } else {
                    changeView(SjroleActivity.class, null);
                }
                break;
            case R.id.layout_release_standard://发布标准
                // Uses the same three-way check as the publish-service tile, but a seller with a
                // shop opens StandardTypeActivity, which picks the standard type before searching.
                if (UserBean.isSeller(getActivity())) {
                    UserBean mUserBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");

                    if (!TextUtils.isEmpty(mUserBean.shopId)) {
                        changeView(StandardTypeActivity.class, null);
                    } else {
                        PromptManager.showToast(getActivity(), "请完善店铺信息");
                    }

                } else {
                    changeView(SjroleActivity.class, null);
                }
                break;
        }

    }


    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);

        // An empty body leaves mShopBean as it was, so an earlier shop result and its cached copy
        // survive a blank reply.
        if (what == SHOP_DETAIL) {
            if (!TextUtils.isEmpty(responeString)) {
                mShopBean = (ShopBean) bean;
                ACache.get(getActivity()).put("shop", mShopBean);
            }
        } else if (what == BUSINESS_COUNT) {
            // Each count is shown with a fixed suffix; for example, a saleOrderCount of 3 is shown
            // as "3条未完成".
            BusinessCountBean businessCountBean = (BusinessCountBean) bean;
            tv_service_order_number.setText(businessCountBean.saleOrderCount + "条未完成");
            tv_service_sell_number.setText(businessCountBean.commodityCount + "个服务在售");
            tv_standard_number.setText(businessCountBean.baseCount + "个标准被采用");
        }

    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // Only a failed shop request shows the error view, and its retry re-sends only
        // getShopDetail; a failed count request leaves the previous numbers in place.
        if (what == SHOP_DETAIL) {
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getShopDetail();
                }
            });
        }
    }
}
