/*
 * Loads a shop by its owner's id from the bundle, then builds the header and a two-page pager once
 * the details arrive. All requests report to this activity's onSuccess and onFail, told apart by
 * DETAILS, ATTENTION and CANCEL. The follow checkbox is toggled before the server answers: a click
 * sends follow or cancel according to the new state, and a failed request flips it back. A
 * successful request returns the state to the caller as "isCollect". The radio group and the pager
 * keep each other in step through their listeners.
 */
package com.elsatro.service.ui.service.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.MyFragmentPagerAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺主页："id"为店主的用户id；留言、服务两个标签页；关注店铺后以"isCollect"返回关注状态
 */
public class ShopHomeActivity extends ElsaTroBaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Request codes. onSuccess treats any code other than DETAILS as a change of follow state.
     */
    private final int DETAILS = 1;
    private final int ATTENTION = 2;
    private final int CANCEL = 3;

    private String mUserId;
    private ShopBean mShopBean;
    private ImageView iv_logo;
    private TextView tv_shop_name, tv_desc, tv_address, tv_count;
    private CheckBox cb_attention;
    private RadioGroup radiogroup;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_home);
        setTitle("店铺主页");
        isHiddenRightView(true);
        // The launching intent must carry a bundle with "id"; there is no fallback.
        mUserId = getIntent().getBundleExtra(BUNDLE).getString("id");
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_count = (TextView) findViewById(R.id.tv_count);
        cb_attention = (CheckBox) findViewById(R.id.cb_attention);
        radiogroup = (RadioGroup) findViewById(R.id.id_stickynavlayout_indicator);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        cb_attention.setOnClickListener(this);
        radiogroup.setOnCheckedChangeListener(this);
        // Selecting a page checks the radio button at the same index, so the buttons must be in
        // page order: message first, service second.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) radiogroup.getChildAt(position)).setChecked(true);
            }
        });
        setLoadViewHelper(findViewById(R.id.layout_content));
        getShopDetail();
    }

    private void getShopDetail() {
        showLoading();
        RequestParams params = new RequestParams();
        params.add("userId", mUserId);
        HttpClients.getInstance(this).getShopDetails(params, new JSONHttpResponseHandler<ShopBean>(this, ShopBean.class, DETAILS));
    }

    private void follow(boolean follow) {
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        params.add("refId", mUserId);
        params.add("refType", "3");
        // One handler type covers both directions, and the request code records which one was
        // sent.
        JSONHttpResponseHandler<BaseBean> handler = new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, follow ? ATTENTION : CANCEL);
        if (follow) {
            HttpClients.getInstance(this).attentionService(params, handler);
        } else {
            HttpClients.getInstance(this).cancelFollow(params, handler);
        }
    }

    /**
     * Called only after a DETAILS success, so mShopBean is set by then.
     */
    private void showData() {
        tv_shop_name.setText(mShopBean.title);
        tv_desc.setText(mShopBean.desc);
        tv_address.setText(mShopBean.address);
        tv_count.setText("销量:" + mShopBean.salesCount + "  关注:" + mShopBean.favoriteCount);
        ImageUtil.displayImage(this, mShopBean.logo, iv_logo);
        cb_attention.setChecked(mShopBean.isCollect);
        // The follow box is hidden when the shop belongs to the signed-in user.
        cb_attention.setVisibility(UserBean.isSelf(this, mUserId) ? View.GONE : View.VISIBLE);

        // The pages are built only after the data arrives, because the message page takes the
        // loaded ShopBean; both pages get the owner id.
        List<Fragment> fragments = new ArrayList<>();
        Bundle message = new Bundle();
        message.putSerializable(ShopBean.KEY, mShopBean);
        message.putString("id", mUserId);
        fragments.add(MessageFragment.newInstance(message));
        Bundle service = new Bundle();
        service.putString("id", mUserId);
        fragments.add(ReleaseServiceFragment.newInstance(service));
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cb_attention) {
            if (!UserBean.isLogin(this)) {
                // The click has already toggled the box, so toggling it again restores the earlier
                // state before the user is sent to log in.
                cb_attention.setChecked(!cb_attention.isChecked());
                changeView(LoginActivity.class, null);
            } else {
                // isChecked is the state after the click, so checked sends a follow and unchecked
                // sends a cancel.
                follow(cb_attention.isChecked());
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any button other than rb_service maps to page 0.
        mViewPager.setCurrentItem(checkedId == R.id.rb_service ? 1 : 0);
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == DETAILS) {
            // The cast relies on the handler built for ShopBean in getShopDetail.
            mShopBean = (ShopBean) bean;
            showData();
        } else {
            // The toast and the result read the box, which already holds the new state. Example:
            // the user checks an unchecked box, the request succeeds, and the caller receives
            // isCollect true.
            PromptManager.showToast(this, cb_attention.isChecked() ? "关注成功" : "已取消");
            Intent intent = new Intent();
            intent.putExtra("isCollect", cb_attention.isChecked());
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        if (what == DETAILS) {
            // A failed detail load shows the error view, whose retry sends the whole request
            // again.
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getShopDetail();
                }
            });
        } else {
            // Flipping the box back undoes the early toggle, so it again matches the last
            // confirmed state.
            cb_attention.setChecked(!cb_attention.isChecked());
        }
    }
}
