/*
 * Lists coupons page by page in a pull-to-refresh list and lets the user claim one. getData sends
 * list requests without a request code. onSuccess treats any code other than
 * GET_COUPON_REQUEST_CODE as a list page and parses the raw response text into CouponEntity.
 * Tapping a claimable row stores its index in currentPosition and sends a claim request. A
 * successful claim sets that coupon's status to 1, and its row is redrawn in the grey claimed
 * style.
 */
package com.elsatro.service.ui.personal;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CouponBean;
import com.elsatro.service.bean.entity.CouponEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 领取优惠券
 */

public class CouponCenterActivity extends ElsaTroBaseActivity{


    private PtrClassicFrameLayout pcfl_refresh;
    private ListView lv_coupons;

    /**
     * Code carried by claim replies; list replies arrive with the handler's default code and take
     * the other branch of onSuccess.
     */
    private int GET_COUPON_REQUEST_CODE = 17;

    private CouponAdapter mAdapter;
    private List<CouponBean>  list_data = new ArrayList<>();

    private  int currentPosition;//当前领取优惠券的位置(为了更新界面),只能点击一张


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_center);

        initView();
    }


    private void initView() {

        setTitle("领券中心");
        setRightIcon(R.mipmap.icon_close);

        lv_coupons = (ListView) findViewById(R.id.lv_coupons);
        pcfl_refresh = (PtrClassicFrameLayout) findViewById(R.id.pcfl_refresh);

        pcfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Page 1 is requested after the rows are emptied, so the reply replaces the list
                // rather than extending it.
                pageNum = 1;
                list_data.clear();
                mAdapter.notifyDataSetChanged();
                getData();
            }
        });

        mAdapter = new CouponAdapter(this,list_data);
        lv_coupons.setAdapter(mAdapter);

        // The first page is requested directly, not through autoRefresh, so the refresh header is
        // not pulled down for it.
        getData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){

            case R.id.btn_rightmenu://关闭
                // Finishes MyCouponActivity through AppManager as well as this screen, so both
                // close together.
                AppManager.getAppManager().finishActivity(MyCouponActivity.class);
                finish();
                break;
        }

    }

    /**
     * 获取数据信息
     */
    private void getData() {

        RequestParams params = new RequestParams();
        // pageNum is null after a reply with no next page; then nothing is sent and the refresh
        // indicator is closed with a toast.
        if(pageNum != null ) {
            params.add("page", "" + pageNum);
            HttpClients.getInstance(this).CouponCenter(params, new JSONHttpResponseHandler(this, BaseBean.class));
        }else{
            pcfl_refresh.refreshComplete();
            PromptManager.showToast(getApplicationContext(),"亲，已经没有数据了");
        }

    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);

        LogUtils.info("smarhit","我的优惠卷:"+responeString);
        LogUtils.info("smarhit","我的优惠卷 data:" + bean.data);

        // Claim reply: shows the server message and sets the coupon at currentPosition to status
        // 1, which makeView draws as already claimed.
        if(what == GET_COUPON_REQUEST_CODE){
            SimpleHUD.dismiss();
            PromptManager.showToast(getApplicationContext(),bean.message);

            list_data.get(currentPosition).status = 1;
            mAdapter.notifyDataSetChanged();

        }else{
            pcfl_refresh.refreshComplete();
            // The page is parsed from the raw response text, not from bean; an empty response
            // leaves the list and pageNum unchanged.
            if(!TextUtils.isEmpty(responeString)){

                CouponEntity couponEntity = JSON.parseObject(responeString,CouponEntity.class);
                // For example, a reply with next 3 makes the next load-more send page=3; a null
                // next stops further requests.
                pageNum = couponEntity.next;

                list_data.addAll(couponEntity.results);
                mAdapter.notifyDataSetChanged();
            }

        }
    }


    private void getCouponInfo(CouponBean couponBean){

        RequestParams params = new RequestParams();
        params.add("id",couponBean.id);

        SimpleHUD.showLoadingMessage(this,true);
        HttpClients.getInstance(this).getCoupon(params, new JSONHttpResponseHandler(this,BaseBean.class,GET_COUPON_REQUEST_CODE));

    }

    /**
     * Row adapter over list_data: status 0 rows can be claimed, and any other status is drawn as
     * claimed.
     */
    private class CouponAdapter extends HBSBaseAdapter<CouponBean> {

        public CouponAdapter(Context mContext, List<CouponBean>  mList) {
            super(mContext, mList);
        }

        @Override
        protected View makeView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so each status branch below sets the background, icon, colours,
            // text and click listener again to overwrite what the previous row left.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.layout_coupon_item,null);
            }

            LinearLayout layout_mian = getViewById(convertView, R.id.layout_mian);
            TextView tv_title = getViewById(convertView,R.id.tv_title);
            TextView tv_price = getViewById(convertView,R.id.tv_price);
            TextView tv_iscan = getViewById(convertView,R.id.tv_iscan);
            ImageView iv_type = getViewById(convertView,R.id.iv_type);
            final TextView tv_unit = getViewById(convertView,R.id.tv_unit);
            final TextView tv_time = getViewById(convertView,R.id.tv_time);
            final TextView tv_desc = getViewById(convertView,R.id.tv_description);

            final CouponBean couponBean = mList.get(position);
            tv_title.setText(couponBean.title);

            tv_price.setText(couponBean.amount+"");

            // Both ends of the validity period are formatted from the long timestamps with the
            // same pattern.
            tv_time.setText("有效期:"+  DateUtil.longToString(couponBean.beginTime,"yyyy-MM-dd HH:mm") + " - " + DateUtil.longToString(couponBean.endTime,"yyyy-MM-dd HH:mm"));
            // For example, count 100 and deliverCount 30 show 30 issued this round and 70
            // remaining.
            tv_desc.setText("当次发放" + couponBean.deliverCount + "个，剩余"+ (couponBean.count - couponBean.deliverCount) + "个");


            if(couponBean.status == 0){//可以领取

                tv_iscan.setBackgroundResource(R.mipmap.icon_coupon_btn_unused);
                layout_mian.setBackgroundResource(R.mipmap.icon_coupon_used_bg);
                iv_type.setImageResource(R.mipmap.icon_biaozhu);
                tv_price.setTextColor(Color.parseColor("#D81525"));
                tv_iscan.setTextColor(Color.parseColor("#D81525"));
                tv_unit.setTextColor(Color.parseColor("#D81525"));
                tv_iscan.setText("领取");
                tv_iscan.setPadding(DensityUtil.dip2px(mContext,14),0,0,0);
                tv_iscan.setTextSize(15);

                // The click only records the position and sends the request; the row changes only
                // after the claim succeeds.
                tv_iscan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        currentPosition = position;
                        getCouponInfo(couponBean);
                    }
                });

            }else{//不可以领取的样式
                tv_iscan.setBackgroundResource(0);
                layout_mian.setBackgroundResource(R.mipmap.icon_coupon_outdate_bg);
                iv_type.setImageResource(R.mipmap.icon_biaozhu_gray);
                tv_price.setTextColor(Color.parseColor("#666666"));
                tv_iscan.setTextColor(Color.parseColor("#666666"));
                tv_unit.setTextColor(Color.parseColor("#666666"));
                tv_iscan.setText("已领取");
                // Clearing the listener stops a recycled row that was claimable from still
                // claiming when it shows a claimed coupon.
                tv_iscan.setOnClickListener(null);


            }

            return convertView;
        }
    }

}
