/*
 * Shows the shop's logo and title above a four-tab host whose tabs are switched by text buttons,
 * and slides an underline under the chosen button. Shop details are fetched on every resume. A
 * successful result is kept in mShopBean, cached under "shop" and pushed into the first tab's
 * fragment. A failed result shows an error view whose retry fetches again. initView builds the
 * views and tabs once, inside onCreateView, so it has run before onResume starts the request whose
 * callbacks use those views.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.personal.MyReleaseServiceActivity;
import com.elsatro.service.ui.personal.MyServiceOrderActivity;
import com.elsatro.service.ui.personal.MyStandardManagerActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Shop fragment
 */
public class ShopFragment extends ElsaTroBaseFragment {

    /**
     * Request code given to JSONHttpResponseHandler and matched in onSuccess, so the shop-detail
     * response is told apart from other callbacks that reach this fragment.
     */
    private final int SHOP_DETAIL = 1;
    private final int GET_LIST_CODE = 2;
    private View view_line;
    private LinearLayout layout_content;
    private TextView tv_dpxx, tv_ddgl, tv_we_detail, tv_we_fw, tv_fb, tv_role_name;
    private ImageView iv_photo;
    private FragmentTabHost mTabHost;

    /**
     * Holds the last shop returned by a successful fetch; it is null until then, and showData does
     * nothing while it is null.
     */
    private ShopBean mShopBean; //自定义数据

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across calls, so inflation, tab setup and listener wiring happen only
        // the first time; later calls reuse the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shop, null);
            initView(rootView);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已經有parent的錯誤。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View view) {
        view_line = view.findViewById(R.id.view_line);
        layout_content = (LinearLayout) view.findViewById(R.id.layout_content);
        iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
        tv_role_name = (TextView) view.findViewById(R.id.tv_role_name);
        tv_dpxx = (TextView) view.findViewById(R.id.tv_dpxx);
        tv_ddgl = (TextView) view.findViewById(R.id.tv_ddgl);
        tv_fb = (TextView) view.findViewById(R.id.tv_fb);
        tv_we_detail = (TextView) view.findViewById(R.id.tv_we_detail);
        tv_we_fw = (TextView) view.findViewById(R.id.tv_we_fw);

        // FragmentTabHost requires the platform ids tabhost and tabcontent, and it uses the child
        // fragment manager so that the tab fragments belong to this fragment. The tab tags "0" to
        // "3" double as indices, and onSuccess looks up tag "0" to reach the shop-info tab.
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        // 为每一个Tab按钮设置文字和内容
        mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator("0"), ShopInfoFragment.class, null);//店铺信息
        mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("1"), MyServiceOrderActivity.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator("2"), MyReleaseServiceActivity.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator("3"), MyStandardManagerActivity.class, null);

        tv_dpxx.setOnClickListener(this);
        tv_ddgl.setOnClickListener(this);
        tv_fb.setOnClickListener(this);
        tv_we_detail.setOnClickListener(this);
        tv_we_fw.setOnClickListener(this);

        tv_fb.setOnClickListener(this);

        // Selecting tab 0 here creates the shop-info fragment right away, so it usually exists by
        // the time the first fetch returns.
        mTabHost.setCurrentTab(0);

        // Puts the loading state over layout_content until a response arrives; onFail replaces it
        // with an error view.
        setLoadViewHelper(layout_content);
        showLoading();

        // Posting defers the move until after layout, because moveView reads getWidth. Before
        // layout the width is 0, and a text width of 60 would give a leftMargin of (0 - 60) / 2 =
        // -30.
        tv_dpxx.post(new Runnable() {
            @Override
            public void run() {
                moveView(tv_dpxx, 1);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume picks up shop changes made in other screens when the user comes
        // back.
        getShopDetail();
    }

    private void getShopDetail() {
        HttpClients.getInstance(getActivity()).getShopDetails(new RequestParams(), new JSONHttpResponseHandler<ShopBean>(this, ShopBean.class, SHOP_DETAIL));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        switch (what) {

            // An empty response string leaves the old data in place. The tab fragment found by tag
            // "0" can be null if its tab has not been created yet; it then gets no data from this
            // fetch.
            case SHOP_DETAIL:
                if (!TextUtils.isEmpty(responeString)) {
                    mShopBean = (ShopBean) bean;
                    ACache.get(getActivity()).put("shop", mShopBean);
                    showData();
                    ShopInfoFragment mShopInfoFragment = (ShopInfoFragment) getChildFragmentManager().findFragmentByTag("0");
                    if (mShopInfoFragment != null) {
                        mShopInfoFragment.showData(mShopBean);
                    }
                }
                break;
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // Runs for any failed request code; the retry shows loading again before fetching, so the
        // error view is replaced while the request is pending.
        showError(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading();
                getShopDetail();
            }

        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_dpxx:
                //切换到店铺信息
                mTabHost.setCurrentTab(0);
                // Every tab move passes tv_dpxx as the reference view, so offsets are multiples of
                // its width. Position 3 is never passed, because tv_fb opens other screens instead
                // of a tab.
                moveView(tv_dpxx, 1);
                break;
            case R.id.tv_ddgl:
                //切换到订单管理
                mTabHost.setCurrentTab(1);
                moveView(tv_dpxx, 2);
                break;
            case R.id.tv_fb:
                // Sellers with no shopId only get a prompt. Sellers with a shopId open
                // SearchActivity with the release flag, and non-sellers are sent to
                // SjroleActivity.
                if (UserBean.isSeller(getActivity())) {
                    //跳转到发布界面
                    UserBean mUserBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");
                    if (TextUtils.isEmpty(mUserBean.shopId)) {
                        PromptManager.showToast(getActivity(), "请完善店铺信息");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("flag", "flag_service_release");
                        changeView(SearchActivity.class, bundle);
                    }
                } else {
                    //跳转到商家认证界面
                    changeView(SjroleActivity.class, null);
                }
                break;
            case R.id.tv_we_fw:
                //切换到服务
                mTabHost.setCurrentTab(2);

                moveView(tv_dpxx, 4);
                break;
            case R.id.tv_we_detail:
                mTabHost.setCurrentTab(3);
                moveView(tv_dpxx, 5);
                break;
        }
    }

    /**
     * Called after each successful fetch; it loads the logo and sets the title on the header
     * views.
     */
    public void showData() {
        if (mShopBean != null) {
            ImageUtil.displayImage(getActivity(), mShopBean.logo, iv_photo);
            tv_role_name.setText(mShopBean.title);
        }
    }

    /**
     * 移动动画
     *
     * @param textView
     */
    private void moveView(TextView textView, int position) {
        // For position 1 the line is sized to the text and centred in the view: width 200 and text
        // width 80 give leftMargin 60 and width 80. Positions 1 and 2 then move it by
        // width*(position-1), which is 0 or 200. Positions 4 and 5 add tv_fb's width: with tv_fb
        // at 100 they give 2*200+100 = 500 and 3*200+100 = 700. Any other position leaves the line
        // where it is.
        int width = textView.getWidth();
        if (position == 1) {
            int fontWidth = (int) getTextWidth(textView.getText().toString(), (int) textView.getTextSize());
            int x = (width - fontWidth) / 2;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view_line.getLayoutParams();
            layoutParams.leftMargin = x;
            layoutParams.width = fontWidth;
            view_line.setLayoutParams(layoutParams);
        }
        if (position == 1 || position == 2) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(view_line, "translationX", (float) width * (position - 1));
            anim.setDuration(200);
            anim.start();
        } else if (position == 4 || position == 5) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(view_line, "translationX", (float) width * (position - 2) + tv_fb.getWidth());
            anim.setDuration(200);
            anim.start();
        }
    }

    /**
     * 获取文字显示完整的长度
     *
     * @param text
     * @param textSize
     * @return
     */
    private float getTextWidth(String text, int textSize) {

        // Only the text size is applied to a new TextPaint, so the measured width takes no account
        // of the view's typeface or other paint settings.
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(text);

        return textWidth;
    }
}
