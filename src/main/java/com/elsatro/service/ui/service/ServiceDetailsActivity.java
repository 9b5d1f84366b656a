/*
 * Displays one service's details. It starts from a ServiceBean passed in the intent's "bundle"
 * extra, fetches the full record by its id, then fills the header views and a three-page ViewPager
 * once the reply arrives. Each network call carries one of the request codes, and that code routes
 * the reply back into onSuccess or onFail. The RadioGroup and the ViewPager drive each other so
 * the tab and the page stay matched. The owner can see an edit/shelf button group, other users get
 * follow, buy and comment actions, and a change of login state triggers one re-fetch.
 */
package com.elsatro.service.ui.service;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alrovo.library.StickyNavLayout;
import com.elsatro.service.R;
import com.elsatro.service.adapter.MyFragmentPagerAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.found.CommentDialog;
import com.elsatro.service.ui.service.shop.ShopHomeActivity;
import com.elsatro.service.ui2.AddServiceActivity;
import com.elsatro.service.ui2.SjroleActivity;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务详情
 */

public class ServiceDetailsActivity extends ElsaTroBaseActivity implements
        RadioGroup.OnCheckedChangeListener, DensityUtil.OnSoftKeyboardChangeListener {
    /**
     * Key read from the "bundle" extra; when its value equals FLAG_EDIT, onCreate shows the edit
     * button group instead of the buy/comment group.
     */
    public static final String FLAG = "flag";// flag区分是否是编辑进入的页面
    public static final String FLAG_EDIT = "flag_edit";


    private StickyNavLayout id_stick;
    private LinearLayout id_stickynavlayout_topview;
    private TextView tv_servicename;//标题
    private TextView tv_name;//用户昵称
    private RoundedImageView riv_photo;//头像
    private TextView tv_limit;//限制
    private TextView tv_price;//价格
    private TextView tv_complex_score;//复合得分
    private TextView tv_good_comment;//好评率
    private TextView tv_service_comment;//服务评论
    private TextView tv_sell_number;//出售数目
    private TextView tv_browse_num;//浏览数目
    private NineGridView gv_photo;//图片
    private CheckBox cb_attention;//关注
    private RadioGroup radiogroup;
    private Button btn_leave_comments;//留言
    private Button btn_buy;//购买
    private Button btn_del;//下架
    private Button btn_edit;//编辑
    private RelativeLayout rl_comment;//用户评论
    private LinearLayout layout_bottom_edit;//编辑时下方按钮组
    private LinearLayout layout_botoom;//非编辑时下方按钮组
    private ViewPager mView_page;
    private List<Fragment> mFragment;
    /**
     * Holds the bean from the intent until the details request succeeds, then is replaced by the
     * parsed server copy; before that only its id and userId are read, by getServiceDetail and
     * initView.
     */
    private ServiceBean mServiceBean;
    private TextView tv_pointbuy;
    private FrameLayout layout_content;

    /**
     * Request codes handed to each JSONHttpResponseHandler and returned as `what` in onSuccess and
     * onFail, so every value must stay distinct.
     */
    private final int DETAILS=1;
    private final int MESSAGE=2;
    private final int ATTENTION=3;
    private final int CANCEL=4;
    private final int CODE_SERVICE_SHELF=5;

    private CommentDialog commentDialog;
    /**
     * Remembers whether the user was logged in at the last check, so onResume re-fetches details
     * once after a login made from this screen.
     */
    private boolean isLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);
        DensityUtil.observeSoftKeyboard(this, this); // 监听是否打开软键盘
        mFragment =new ArrayList();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The passed bean must be present here, because initView reads its userId and
        // getServiceDetail reads its id.
        mServiceBean = (ServiceBean) bundle.getSerializable("ServiceBean");
        initView();
        // Runs after initView because layout_content is only assigned there.
        setLoadViewHelper(layout_content);
        // The "" default keeps equals from being called on null when the flag is absent; without
        // the flag, the visibility chosen in initView stays.
        if (bundle != null && bundle.getString(FLAG, "").equals(FLAG_EDIT)) {
            layout_bottom_edit.setVisibility(View.VISIBLE);
            layout_botoom.setVisibility(View.GONE);
        }
        // The fetch runs on every create; showData and the pager are only built when it succeeds.
        getServiceDetail();
        // Because isLogin is set here, the onResume that follows onCreate does not send a second
        // fetch for a user who is already logged in.
        if(UserBean.isLogin(this)){
            isLogin=true;
        }
    }
    private void initView() {
        setTitle("服务详情");
        isHiddenRightView(true);
        setRightIcon(R.mipmap.icon_share);
        tv_good_comment = (TextView) findViewById(R.id.tv_good_comment);
        layout_bottom_edit = (LinearLayout) findViewById(R.id.layout_bottom_edit);
        layout_botoom = (LinearLayout) findViewById(R.id.layout_botoom);
        layout_content=(FrameLayout)findViewById(R.id.layout_content);
        //stickylayout相关
        id_stick = (StickyNavLayout) findViewById(R.id.id_stick);
        id_stickynavlayout_topview = (LinearLayout) findViewById(R.id.id_stickynavlayout_topview);
        tv_servicename = (TextView) findViewById(R.id.tv_servicename);
        tv_name = (TextView) findViewById(R.id.tv_name);
        riv_photo = (RoundedImageView) findViewById(R.id.riv_photo);
        tv_limit = (TextView) findViewById(R.id.tv_limit);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_complex_score = (TextView) findViewById(R.id.tv_complex_score);
        tv_service_comment = (TextView) findViewById(R.id.tv_service_comment);
        tv_sell_number = (TextView) findViewById(R.id.tv_sell_number);
        tv_browse_num = (TextView) findViewById(R.id.tv_browse_num);
        gv_photo = (NineGridView) findViewById(R.id.gv_photo);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        cb_attention = (CheckBox) findViewById(R.id.cb_attention);
        btn_leave_comments = (Button) findViewById(R.id.btn_leave_comments);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_del = (Button) findViewById(R.id.btn_del);
        btn_edit = (Button) findViewById(R.id.btn_edit);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        mView_page = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        tv_pointbuy=(TextView)findViewById(R.id.tv_pointbuy);

        btn_leave_comments.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        btn_del.setOnClickListener(this);
        radiogroup.setOnCheckedChangeListener(this);
        rl_comment.setOnClickListener(this);
        cb_attention.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        // For the owner's own service, the bottom margin reserved for the button bar is removed so
        // the sticky layout fills that space, and the buy/follow bar is hidden.
        if (UserBean.isSelf(this, mServiceBean.userId)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) id_stick.getLayoutParams();
            layoutParams.bottomMargin = 0;
            id_stick.setLayoutParams(layoutParams);
            layout_botoom.setVisibility(View.GONE);
        }else{
            layout_botoom.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Rebuilt on each showData call; clearing first keeps repeated loads from piling up pages.
     * Page order 0, 1, 2 must match the radio buttons and the index 2 used for the comment page
     * elsewhere, and all three fragments share one Bundle with the current bean.
     */
    private void initViewPager() {
        mFragment.clear();
        Fragment DescriptionFragment = new DescriptionFragment();
        Fragment ServiceStandardDescriptionFragment = new ServiceStandardDescriptionFragment();
        Fragment ServiceCommentFragment = new ServiceCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ServiceBean", mServiceBean);
        DescriptionFragment.setArguments(bundle);
        ServiceStandardDescriptionFragment.setArguments(bundle);
        ServiceCommentFragment.setArguments(bundle);
        mFragment.add(DescriptionFragment);
        mFragment.add(ServiceStandardDescriptionFragment);
        mFragment.add(ServiceCommentFragment);
        MyFragmentPagerAdapter mFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragment);
        mView_page.setAdapter(mFragmentPagerAdapter);
        mView_page.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 判断登录状态
        if(UserBean.isLogin(this)&&!isLogin){
            getServiceDetail();
            isLogin=true;
        }
    }
    private void addMessage(String id,String message) {
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        params.add("refId", String.valueOf(id));
        // refType "0" is also sent by attentionService and cancelFollow for the same service id.
        params.add("refType", "0");
        params.add("description", message);
        HttpClients.getInstance(this).addMessage(params, new JSONHttpResponseHandler(this,BaseBean.class,MESSAGE));
    }
    private void getServiceDetail() {
        showLoading();
        RequestParams params = new RequestParams();
        params.add("id", mServiceBean.id);
        // No bean class is given, so onSuccess parses the raw response itself in the DETAILS
        // branch.
        HttpClients.getInstance(this).getServiceDetails(params, new JSONHttpResponseHandler(this, null, DETAILS));
    }
    private void attentionService(){
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        params.add("refId",""+mServiceBean.id);
        params.add("refType","0");
        HttpClients.getInstance(this).attentionService(params,new JSONHttpResponseHandler(this,BaseBean.class,ATTENTION));
    }
    // 上架/下架服务 2:下架状态
    private void serviceShelf(){
        RequestParams params = new RequestParams();
        params.add("id",mServiceBean.id);
        // Status 2 becomes 1 (on the shelf); any other status becomes 2 (off the shelf). The
        // btn_del label uses the same rule.
        params.add("status",mServiceBean.status == 2 ? "1" : "2");
        // On success, onSuccess finishes the activity, so neither the local status nor the button
        // label is updated here.
        HttpClients.getInstance(this).serviceShelf(params,new JSONHttpResponseHandler(this,null,CODE_SERVICE_SHELF));
    }
    private void cancelFollow(){
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        params.add("refId",""+mServiceBean.id);
        params.add("refType","0");
        HttpClients.getInstance(this).cancelFollow(params,new JSONHttpResponseHandler(this,BaseBean.class,CANCEL));
    }
    /**
     * Called only after a successful details parse, so every field read comes from the server copy
     * of the bean.
     */
    private void showData(){
        tv_servicename.setText(mServiceBean.title);
        tv_name.setText(mServiceBean.nickName);
        if(!TextUtils.isEmpty(mServiceBean.cover))
            ImageUtil.displayImage(this,mServiceBean.cover,riv_photo);
        // Shows the city, then a dash, then the online flag as 线上 or 非线上.
        tv_limit.setText(mServiceBean.svrCity+" - "+(mServiceBean.isOnline?"线上":"非线上"));
        tv_price.setText(mServiceBean.fee+"元");
        tv_complex_score.setText(mServiceBean.score+"");
        tv_good_comment.setText(mServiceBean.favoriteRate);
        tv_service_comment.setText(mServiceBean.goodCount+mServiceBean.badCount+"");
        tv_sell_number.setText("出售:"+mServiceBean.salesCount);
        tv_browse_num.setText("浏览:"+mServiceBean.viewCount);
        gv_photo.setAdapter(new NineGridViewClickAdapter(this, mServiceBean.imgUrls));
        // setChecked does not fire the click listener, so restoring the saved state sends no
        // follow request.
        cb_attention.setChecked(mServiceBean.isCollect); //设置是否关注服务
        if (mServiceBean.imgUrls!=null&&mServiceBean.imgUrls.size()>0){ //如果有图片,StickyNavLayout 重新请求 规定headerView高度
            id_stick.requestLayout();
            id_stick.updateTopViews();
        }
        //判断是否下架
        btn_del.setText(mServiceBean.status==2? "上架" : "下架");
        if (mServiceBean.isPointType){
            tv_pointbuy.setVisibility(View.VISIBLE);
        }else {
            tv_pointbuy.setVisibility(View.GONE);
        }
        // Built last so the fragments receive the freshly loaded bean, not the one from the
        // intent.
        initViewPager();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // A CheckBox has already toggled itself by the time onClick runs, so its checked state
            // is the state the user asked for.
            case R.id.cb_attention:
                if(!UserBean.isLogin(this)){
                    // Undoes the automatic toggle, because a logged-out user cannot change follow
                    // state; the box then still matches the server.
                    cb_attention.setChecked(cb_attention.isChecked() ? false : true);
                    changeView(LoginActivity.class,null);
                }else{
                    // Checked means a follow was requested and unchecked means an unfollow was
                    // requested; onFail undoes the toggle if the request fails.
                    if (cb_attention.isChecked()){
                        attentionService();
                    }else{
                        cancelFollow();
                    }
                }
                break;
            case R.id.tv_name:
                Bundle bundle3=new Bundle();
                bundle3.putString("id",mServiceBean.userId);
                changeView(ShopHomeActivity.class,bundle3);
                break;
            case R.id.btn_buy:
                // Buying needs both a login and permission; a logged-in user without permission is
                // sent to SjroleActivity instead.
                if (UserBean.isLogin(this)) {
                    if (UserBean.isPermission(this)) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable("ServiceBean", mServiceBean);
                        changeView(ServiceBuyActivity.class, bundle2);
                    } else {
                        changeView(SjroleActivity.class, null);
                    }
                }else{
                    changeView(LoginActivity.class, null);
                }
                break;
            case R.id.rl_comment:
                Bundle bundle=new Bundle();
                bundle.putSerializable("ServiceBean",mServiceBean);
                changeView(ServiceCommentActivity.class,bundle);
                break;
            case R.id.btn_leave_comments:
                if (UserBean.isLogin(this)) {
                    if (UserBean.isPermission(this)) {
                        // Switches to the comment page first, so the new message is visible there
                        // after onSuccess refreshes the list.
                        mView_page.setCurrentItem(2);
                        showDialogComment();
                    }else{
                        changeView(SjroleActivity.class, null);
                    }
                }else{
                    changeView(LoginActivity.class,null);
                }
                break;
            case R.id.btn_edit:
                // Editing is allowed when status is 2 or nothing has been sold; for example,
                // status 1 with salesCount 3 only shows the "already sold" toast.
                if (mServiceBean.status == 2 || mServiceBean.salesCount <= 0 ) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("ServiceBean", mServiceBean); // 传递当前服务
                    changeView(AddServiceActivity.class, bundle1);
                }else {
                    PromptManager.showToast(this, "该服务已经售出,不能编辑");
                }
                break;
            case R.id.btn_del:
                // The buttons are ordered {"否", "是"}, so only index 1 ("是") runs serviceShelf and
                // any other choice just closes the alert.
                UIAlertView.showAlertView(this, "温馨提示",
                        mServiceBean.status==2?"是否上架该服务?"  : "您确定要下架此服务吗?", new String[]{"否", "是"},
                        new UIAlertView.OnAlertViewClickListener() {
                            @Override
                            public void OnAlertViewClick(int index) {
                            switch (index) {
                                case 1:
                                    serviceShelf();
                                    break;
                            }
                            }
                        });
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps each radio id to its page index; onPageSelected does the reverse mapping, by child
        // position.
        switch (checkedId){
            case R.id.rb_description:
                mView_page.setCurrentItem(0);
                break;
            case R.id.rb_service_standard:
                mView_page.setCurrentItem(1);
                break;
            case R.id.rb_advisory:
                mView_page.setCurrentItem(2);
                break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            ((RadioButton) radiogroup.getChildAt(i)).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
    /**
     * 评论对话框
     */
    private void showDialogComment() {
        // Dismisses any dialog still showing before the field is overwritten, so no earlier dialog
        // is left open without a reference.
        if (commentDialog != null && commentDialog.isShowing()) { // 在show 之前dismiss；
            commentDialog.dismiss();
        }
        commentDialog = new CommentDialog(this, "", new CommentDialog.CommentDialogListener() {
            @Override
            public void onClickPublish(Dialog dialog, EditText input, TextView btn) {
                String content = input.getText().toString();
                // Empty input only shows a toast and sends nothing; non-empty text is posted
                // through the MESSAGE request.
                if (!TextUtils.isEmpty(content)) {
                    addMessage(mServiceBean.id,input.getText().toString());
                } else {
                    PromptManager.showToast(getApplicationContext(), "回复内容不能为空");
                }
            }

            @Override
            public void onShow(int[] inputViewCoordinatesOnScreen) {
            }

            @Override
            public void onDismiss() {
            }
        });
        commentDialog.show();
    }
    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        if (!visible) { // 收起软键盘时，关闭对话框
            if (commentDialog != null && commentDialog.isShowing()) {
                commentDialog.dismiss();
            }
        }
    }
    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // Logs every raw response, whatever its request code.
        LogUtils.info("smarhit", "responeString="+responeString);
        if (what==DETAILS){
            // The reply is parsed in two steps: first the envelope as BaseBean, then its data
            // string as ServiceBean, which replaces the bean passed in the intent.
            BaseBean resultBean = JSON.parseObject(responeString, BaseBean.class);
            mServiceBean = JSON.parseObject(resultBean.data, ServiceBean.class);
            showData();
        }else if(what==MESSAGE){
            // Page 2 is the ServiceCommentFragment built in initViewPager; starting its refresh
            // handler reloads the list so the new message appears.
            ServiceCommentFragment ServiceCommentFragment = (ServiceCommentFragment) mFragment.get(2);
            ServiceCommentFragment.ptrDefaultHandler2.onRefreshBegin(null);// 刷新评论
            mView_page.setCurrentItem(2); //评论成功之后，跳转到评论页面
        } else if(what==ATTENTION||what==CANCEL){
            // Both follow and unfollow replies land here, and the checkbox already holds the new
            // state, so it tells which action succeeded.
            if(cb_attention.isChecked())
                PromptManager.showToast(this,"关注成功");
            else
                PromptManager.showToast(this,"已取消");
            // The new follow state is returned to the caller as a result, while this screen stays
            // open.
            Intent intent=new Intent();
            intent.putExtra("isCollect",cb_attention.isChecked());
            setResult(RESULT_OK,intent);
        }else if (what==CODE_SERVICE_SHELF){
            // After a shelf change the screen closes rather than showing a stale status.
            PromptManager.showToast(this,"操作成功");
            finish();
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        if (what==DETAILS){
            // A failed details load shows the error view, and its retry button sends the same
            // request again.
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getServiceDetail();
                }
            });
        }else if(what==ATTENTION||what==CANCEL){
            // Reverts the toggle made before the request, so the box again shows the server's
            // follow state.
            cb_attention.setChecked(cb_attention.isChecked() ? false : true);
        }
    }


}
