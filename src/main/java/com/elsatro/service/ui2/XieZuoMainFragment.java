/*
 * Builds a collaboration home screen that shows the cached user's avatar, nickname and role, three
 * entry links and a scrolling ad banner. The view is inflated and bound once, and that first
 * binding also requests the ad list. The reply comes back through onSuccess, which parses it in
 * two stages into banners for the advert view. onResume refreshes the user info and starts
 * auto-scrolling, and onPause stops it. Clicks on the relationship and income entries are routed
 * by the cached user's role.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.adapter.AdvAdapter;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.AdvBean;
import com.elsatro.service.bean.BannerBean;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.found.WebActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.widget.MyAdvertView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 协作主页面
 *
 */
public class XieZuoMainFragment extends ElsaTroBaseFragment {

    private MyAdvertView mv_ad;// 广告视图
    private ImageView iv_photo;
    private TextView tv_role_name, tv_user_role;
    private TextView tv_cj, tv_gx, tv_sy;// 抽奖，关系,收益

    /**
     * Request code passed to the response handler in getAdList and checked in onSuccess, so only
     * the ad-list reply fills the banner.
     */
    private final int GET_LIST_CODE = 1; // 获取广告列表

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and binding happen only while the rootView field is null, so later calls reuse
        // the same views and getAdList runs only on the first inflation.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_xiezuo_main, null);
            initView(rootView);
        }

        // A reused rootView can still be attached to an earlier container. Detaching it first
        // avoids Android's "child already has a parent" error when the framework adds it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 初始化视图
     *
     * @param view
     */
    private void initView(View view) {
        mv_ad = (MyAdvertView) view.findViewById(R.id.mv_ad);
        iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
        tv_role_name = (TextView) view.findViewById(R.id.tv_role_name);
        tv_user_role = (TextView) view.findViewById(R.id.tv_user_role);

        tv_cj = (TextView) view.findViewById(R.id.tv_cj);
        tv_gx = (TextView) view.findViewById(R.id.tv_gx);
        tv_sy = (TextView) view.findViewById(R.id.tv_sy);

        // All three entries are handled by this fragment's onClick.
        tv_cj.setOnClickListener(this);
        tv_gx.setOnClickListener(this);
        tv_sy.setOnClickListener(this);

        // 初始化广告
        getAdList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header reflects whatever userBean is cached at that moment.
        showData();
        // mv_ad is bound in initView during the first onCreateView, before onResume. This start is
        // paired with the stop in onPause.
        mv_ad.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        mv_ad.stopAutoScroll();
    }


    /**
     * 显示个人信息
     */
    private void showData() {
        // Reads the "userBean" object from ACache. When nothing is cached the result is null and
        // the header views keep their previous content.
        UserBean userBean = (UserBean) ACache.get(getActivity()).getAsObject(
                "userBean");

        if (userBean != null) {
            ImageUtil.displayImage(getActivity(), userBean.avatar, iv_photo);
            tv_role_name.setText(userBean.nickName);
            tv_user_role.setText(userBean.getRoleInfo());

        }
    }

    @Override
    public void onClick(View v) {
        // Read on every click, so routing follows the cached user at click time rather than at
        // creation.
        UserBean userBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cj:
                // The lottery entry opens without checking for a cached user.
                changeView(LotteryActivity.class, null);
                break;
            case R.id.tv_gx:
                // With no cached user (signed out) login opens. Role "USER" goes to SjroleActivity
                // instead of the relationship page. The same rule applies to the income entry below.
                if (userBean == null) {
                    changeView(LoginActivity.class, null);
                } else if (userBean.role.equals("USER")) {
                    changeView(SjroleActivity.class, null);
                } else {
                    changeView(GuanxiActivity.class, null);
                }

                break;
            case R.id.tv_sy:

                if (userBean == null) {
                    changeView(LoginActivity.class, null);
                } else if (userBean.role.equals("USER")) {
                    changeView(SjroleActivity.class, null);
                } else {
                    changeView(IncomeActivity.class, null);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString,
                          BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);

        // Other request codes and empty bodies get only the base-class handling.
        if (what == GET_LIST_CODE && !TextUtils.isEmpty(responeString)) {
            AdvBean advBean = JSON.parseObject(responeString, AdvBean.class);
            // advUrl holds JSON array text, which is parsed a second time into a list of
            // BannerBean.
            if (advBean != null && advBean.advUrl != null && !TextUtils.isEmpty(advBean.advUrl)) {
                List<BannerBean> adList = JSON.parseArray(advBean.advUrl, BannerBean.class);
                // 设置adapter
                AdvAdapter mAdapter = new AdvAdapter(getActivity(), adList);
                mAdapter.setImageOnItemClickListener(new AdvAdapter.ImageOnItemClickListener() {

                    @Override
                    public void onImageItemClick(View view, BannerBean mBannerBean, int position, String url) {
                        Bundle bundle = new Bundle();
                        // WebActivity receives "title" and "URL" keys. The URL comes from the
                        // clicked banner's advJumpUrl, not from the callback's url argument.
                        bundle.putString("title", "广告");
                        bundle.putString("URL", mBannerBean.advJumpUrl);
                        changeView(WebActivity.class, bundle);
                    }
                });
                // The banner count from the parsed list goes to the advert view before its adapter
                // is set; an advUrl array of 3 objects gives 3.
                mv_ad.setCircleCount(adList.size());
                mv_ad.setAdapter(mAdapter);
            }

        }

    }

    /**
     * 获取广告数据
     */
    private void getAdList() {
        RequestParams params = new RequestParams();
        params.put("location", 7);
        params.put("order", 1);
        // The reply is parsed as BaseBean and delivered to this fragment's onSuccess, tagged with
        // GET_LIST_CODE.
        HttpClients.getInstance(getActivity()).getAdUrl(params,
                new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, GET_LIST_CODE));
    }
}
