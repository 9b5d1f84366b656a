/*
 * Shows one list that switches between two data sets with a RadioGroup: the coupon list (type 0)
 * and coupon transaction records (type 1). The ListView swaps adapter, margins, divider and
 * background on each tab change. Both tabs share pageNum and the pull-to-refresh handler, and
 * getData sends the request that matches the current type. Each request is tagged with
 * listRequestCode, which onSuccess compares so that replies for a tab that has since been left are
 * dropped. The right-hand button opens CouponCenterActivity.
 */
package com.elsatro.service.ui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.adapter.TransactionDetailsAdatper;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CouponBean;
import com.elsatro.service.bean.TransactionBean;
import com.elsatro.service.bean.entity.CouponEntity;
import com.elsatro.service.bean.entity.TransactionEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.personal.CouponCenterActivity;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName MyCouponActivity
 * @Description 现金券列表界面
 */
public class MyCouponActivity extends ElsaTroBaseActivity {
    private RadioGroup rg_group;
    private ListView lv_coupons;
    private CouponAdapter mAdapter;
    private PtrClassicFrameLayout pcfl_refresh;
    /**
     * Rows for the coupon tab, owned by mAdapter.
     */
    private List<CouponBean> list_data = new ArrayList<>();
    /**
     * Rows for the transaction tab, owned by mTransAdapter.
     */
    private List<TransactionBean> list_trans = new ArrayList<>();
    /**
     * 0 selects the coupon tab and 1 selects the transaction tab. It decides which request getData
     * sends and how onSuccess reads the reply.
     */
    private int type = 0;
    /** List requests are sent with this code, so only responses for the current tab reach the list. */
    private int listRequestCode = 1;
    private TransactionDetailsAdatper mTransAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mycoupon);
        initView();
    }

    private void initView() {
        setTitle("代金券");
        setRightText("去领券");
        rg_group = (RadioGroup) findViewById(R.id.rg_group);
        lv_coupons = (ListView) findViewById(R.id.lv_coupons);
        pcfl_refresh = (PtrClassicFrameLayout) findViewById(R.id.pcfl_refresh);
        mAdapter = new CouponAdapter(this, list_data);
        mTransAdapter = new TransactionDetailsAdatper(this, list_trans);
        lv_coupons.setAdapter(mAdapter);
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Bumping the code first means any reply still in flight for the old tab no longer
                // matches. For example, the code starts at 1, becomes 2 after one switch, and a
                // late reply tagged 1 is then ignored.
                listRequestCode++;
                // Each tab starts again from page 1, because the two tabs share pageNum.
                pageNum = 1;
                list_data.clear();
                if (checkedId == R.id.rb_coupon) {
                    type = 0;
                    // The coupon tab uses 15dp margins on the left, right and bottom, with an 8dp
                    // grey gap between cards.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(DensityUtil.dip2px(MyCouponActivity.this, 15), 0, DensityUtil.dip2px(MyCouponActivity.this, 15), DensityUtil.dip2px(MyCouponActivity.this, 15));
                    lv_coupons.setLayoutParams(params);
                    lv_coupons.setDivider(new ColorDrawable(Color.parseColor("#eff0f4")));
                    lv_coupons.setDividerHeight(DensityUtil.dip2px(MyCouponActivity.this, 8));
                    lv_coupons.setBackgroundResource(R.color.color_activity_background);
                    lv_coupons.setAdapter(mAdapter);
                } else {
                    type = 1;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // The transaction tab uses full width with a 15dp bottom margin only. Its
                    // divider height of 2 is in raw pixels, not converted from dp.
                    params.setMargins(0, 0, 0, DensityUtil.dip2px(MyCouponActivity.this, 15));
                    lv_coupons.setLayoutParams(params);
                    lv_coupons.setDivider(new ColorDrawable(Color.parseColor("#eff0f4")));
                    lv_coupons.setDividerHeight(2);
                    lv_coupons.setBackgroundResource(R.color.color_white);
                    lv_coupons.setAdapter(mTransAdapter);
                }
                // Loads the first page of the newly selected tab.
                getData();
            }
        });
        pcfl_refresh.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout ptrFrameLayout) {
                getData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                pageNum = 1;
                getData();
            }
        });
        // First load runs with the starting values type 0 and listRequestCode 1, so it fetches the
        // coupon list.
        getData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_rightmenu:
                changeView(CouponCenterActivity.class, null);
                break;
        }
    }

    private void getData() {
        RequestParams params = new RequestParams();
        // A null pageNum means the previous reply reported no next page, so nothing is sent and
        // the spinner is stopped with a toast.
        if (pageNum != null) {
            // The page number is sent as a string, so page 1 goes out as "1".
            params.add("page", "" + pageNum);
            if (type == 0) {
                // The reply is only wrapped as a BaseBean. onSuccess parses the raw response text
                // into CouponEntity itself.
                HttpClients.getInstance(this).getCouponsList(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, listRequestCode));
            } else {
                HttpClients.getInstance(this).getCashCouponsDetail(params, new JSONHttpResponseHandler<TransactionEntity>(this, TransactionEntity.class, listRequestCode));
            }
        } else {
            pcfl_refresh.refreshComplete();
            PromptManager.showToast(getApplicationContext(), "没有更多的数据");
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // The spinner is stopped before the request-code check, so stale replies still end a
        // running refresh or load-more.
        pcfl_refresh.refreshComplete();
        // A response to a request sent before the last tab switch is dropped; the branch then
        // follows the current type.
        if (what != listRequestCode) {
            return;
        }
        if (type == 0) {
            if (!TextUtils.isEmpty(responeString)) {
                // fastjson builds the coupon page from the raw JSON string, because the handler
                // only produced a BaseBean.
                CouponEntity couponBean = JSON.parseObject(responeString, CouponEntity.class);
                // Only a non-empty page changes the list or pageNum. An empty reply leaves both as
                // they were and just renders the list again.
                if (couponBean.count > 0) {
                    // Page 1 replaces the rows and later pages append. For example, page 1 with
                    // next = 2 clears and fills the list, and the next load-more adds page 2.
                    if (pageNum == 1) {
                        list_data.clear();
                    }
                    pageNum = couponBean.next;
                    list_data.addAll(couponBean.results);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            // The transaction branch relies on the handler's typed bean. Any other bean type is
            // ignored and the adapter is not notified.
            if (!(bean instanceof TransactionEntity)) {
                return;
            }
            TransactionEntity transactionEntity = (TransactionEntity) bean;
            if (transactionEntity.count > 0) {
                if (pageNum == 1) {
                    list_trans.clear();
                }
                // Next is stored before the rows are added. A null next makes the following
                // getData call show the "no more" toast instead of sending a request.
                pageNum = transactionEntity.next;
                list_trans.addAll(transactionEntity.results);
            }
            mTransAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds coupon cards from list_data through the HBSBaseAdapter base class, reusing
     * convertView when one is given.
     */
    private class CouponAdapter extends HBSBaseAdapter<CouponBean> {

        public CouponAdapter(Context mContext, List<CouponBean> mList) {
            super(mContext, mList);
        }

        @Override
        protected View makeView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_coupon_item, null);
            }
            LinearLayout layout = getViewById(convertView, R.id.layout_mian);
            TextView tv_title = getViewById(convertView, R.id.tv_title);
            TextView tv_price = getViewById(convertView, R.id.tv_price);
            TextView tv_unit = getViewById(convertView, R.id.tv_unit);
            TextView tv_iscan = getViewById(convertView, R.id.tv_iscan);
            ImageView iv_type = getViewById(convertView, R.id.iv_type);
            TextView tv_time = getViewById(convertView, R.id.tv_time);
            TextView tv_desc = getViewById(convertView, R.id.tv_description);

            CouponBean bean = mList.get(position);
            tv_title.setText(bean.title);
            // The amount is turned into text by joining it to an empty string.
            tv_price.setText("" + bean.amount);
            // Both timestamps are formatted as yyyy-MM-dd HH:mm and joined with " - " to show the
            // validity period.
            tv_time.setText("有效期:" + DateUtil.longToString(bean.beginTime, "yyyy-MM-dd HH:mm") + " - " + DateUtil.longToString(bean.endTime, "yyyy-MM-dd HH:mm"));
            // The remaining figure is count minus deliverCount. For example, count 100 and
            // deliverCount 30 show "当次发放30个，剩余70个".
            tv_desc.setText("当次发放" + bean.deliverCount + "个，剩余" + (bean.count - bean.deliverCount) + "个");
            // Every card is drawn with the gray outdated background, gray marker icon and #666666
            // text, whatever the bean holds.
            layout.setBackgroundResource(R.mipmap.icon_coupon_outdate_bg);
            iv_type.setImageResource(R.mipmap.icon_biaozhu_gray);
            tv_price.setTextColor(Color.parseColor("#666666"));
            tv_iscan.setTextColor(Color.parseColor("#666666"));
            tv_unit.setTextColor(Color.parseColor("#666666"));
            return convertView;
        }
    }


}
