/*
 * Shows one service's details from a ServiceBean passed in the launching intent's "bundle" extra,
 * either fetching a fresh copy from the server when the bean has an id or rendering the passed
 * bean as it is. Network replies return through onSuccess and onFail keyed by the request codes
 * DETAILS and CODE_SERVICE_SHELF, and a details reply replaces mServiceBean before showData fills
 * the views. The btn_rightmenu click adds or removes a local collection record of type 2 through
 * CollectionDao, and onResume re-reads that state while logged in. Other clicks open the standard
 * detail, shop, buy, edit, FAQ, phone and video screens, or ask to change the service's on-sale
 * status.
 */
package com.elsatro.service.ui2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CollectionBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.db.CollectionDao;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.found.WebActivity;
import com.elsatro.service.ui.service.ServiceBuyActivity;
import com.elsatro.service.ui.service.ServiceStandardDetailActivity;
import com.elsatro.service.ui.service.shop.ShopHomeActivity;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.ExpandableTextView;
import com.loopj.android.http.RequestParams;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

public class ServiceDetailActivity extends ElsaTroBaseActivity {
    /**
     * Request code given to the shelf request's handler so onSuccess and onFail can tell its reply
     * from a details reply; it must stay different from DETAILS.
     */
    private final int CODE_SERVICE_SHELF = 5;//服务上架下架
    private final int DETAILS = 1;//服务详情

    /**
     * Bundle key whose value, when equal to FLAG_EDIT, makes onCreate show layout_botoom1 instead
     * of layout_botoom.
     */
    public static final String FLAG = "flag";//标志
    public static final String FLAG_EDIT = "flag_edit";
    //服务信息
    private ServiceBean mServiceBean;
    /**
     * Mirrors whether a collection record for this service exists; onResume and the btn_rightmenu
     * click set it, and it decides whether the next press deletes or inserts.
     */
    private boolean isCollect = false;
    private TextView tv_vioce;
    private TextView tv_status;
    private ImageView civ_img;
    private TextView tv_img_title;
    private ExpandableTextView tv_content;
    private TextView tv_standard_name;
    private TextView tv_edit;//编辑
    private TextView tv_undercarriage;//下架
    private LinearLayout layout_botoom;
    private LinearLayout layout_botoom1;
    private LinearLayout layout_content;

    private TextView tv_detail_title;
    private TextView tv_price;
    private TextView tv_look;
    private TextView tv_buy;
    private TextView tv_score;
    private TextView tv_is_allow;
    private NineGridView nineGrid;
    private TextView tv_phone;
    private TextView tv_buy_service;
    private TextView tv_shopname;
    private LinearLayout layout_shop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        setTitle("服务详情");
        setRightIcon(R.mipmap.icon_collect);
        initView();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The bundle must carry a ServiceBean under "ServiceBean"; its fields are read right
        // below, so a missing bundle or bean fails here.
        mServiceBean = (ServiceBean) bundle.getSerializable("ServiceBean");
        // The "" default makes a missing flag compare as the non-edit case instead of calling
        // equals on null.
        if (bundle.getString(FLAG, "").equals(FLAG_EDIT)) {
            layout_botoom.setVisibility(View.GONE);
            layout_botoom1.setVisibility(View.VISIBLE);
        } else {
            layout_botoom.setVisibility(View.VISIBLE);
            layout_botoom1.setVisibility(View.GONE);
        }
        // Viewing one's own service hides layout_botoom whatever the flag says; showData repeats
        // this check after a details reply replaces the bean.
        if(UserBean.isSelf(this,mServiceBean.userId)){
            layout_botoom.setVisibility(View.GONE);
        }

        // With an id the server copy is loaded, and layout_content gets the loading and error
        // states; without one the passed bean is rendered at once and no request is sent.
        if (!TextUtils.isEmpty(mServiceBean.id)) {
            setLoadViewHelper(layout_content);
            showLoading();
            getServiceDetail();
        } else {
            isHiddenRightView(false);
            showData();
        }

    }

    /**
     * 服务上架下架
     */
    private void serviceShelf() {
        RequestParams params = new RequestParams();
        params.add("id", mServiceBean.id);
        // Flips the status: 1 sends "2" and any other value sends "1", e.g. status 2 gives "1";
        // the change comes from this screen's bean, not from a fresh read.
        params.add("status", "" + (mServiceBean.status == 1 ? "2" : "1"));
        // The handler reports back to this activity, with what set to CODE_SERVICE_SHELF.
        HttpClients.getInstance(this).serviceShelf(params, new JSONHttpResponseHandler(this, null, CODE_SERVICE_SHELF));
    }

    /**
     * 获取服务详情
     */
    private void getServiceDetail() {
        // Repeated here because the error view's retry calls this method directly and must show
        // loading again.
        showLoading();
        RequestParams params = new RequestParams();
        params.add("id", mServiceBean.id);
        HttpClients.getInstance(this).getServiceDetails(params, new JSONHttpResponseHandler(this, null, DETAILS));
    }

    /**
     * Must run after setContentView and before showData, which writes to these views; every
     * listener is this activity, and onClick dispatches on the view id.
     */
    private void initView() {
        tv_vioce = (TextView) findViewById(R.id.tv_vioce);
        tv_status = (TextView) findViewById(R.id.tv_status);
        civ_img = (ImageView) findViewById(R.id.civ_img);
        tv_img_title = (TextView) findViewById(R.id.tv_img_title);
        tv_content = (ExpandableTextView) findViewById(R.id.expand_text_view);
        tv_standard_name = (TextView) findViewById(R.id.tv_standard_name);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_undercarriage = (TextView) findViewById(R.id.tv_undercarriage);
        layout_botoom = (LinearLayout) findViewById(R.id.layout_botoom);
        layout_botoom1 = (LinearLayout) findViewById(R.id.layout_botoom1);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);

        tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_look = (TextView) findViewById(R.id.tv_look);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_is_allow = (TextView) findViewById(R.id.tv_is_allow);
        nineGrid = (NineGridView) findViewById(R.id.nineGrid);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_buy_service = (TextView) findViewById(R.id.tv_buy_service);
        tv_shopname = (TextView) findViewById(R.id.tv_shopname);
        layout_shop= (LinearLayout) findViewById(R.id.layout_shop);

        tv_edit.setOnClickListener(this);
        tv_undercarriage.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        tv_buy_service.setOnClickListener(this);
        tv_standard_name.setOnClickListener(this);
        layout_shop.setOnClickListener(this);

        tv_is_allow.setOnClickListener(this);
        tv_vioce.setOnClickListener(this);
    }

    /**
     * 显示页面数据
     */
    private void showData() {
        // Guards a details reply whose data field parsed to null, leaving the views as they were.
        if (mServiceBean != null) {
            ImageUtil.displayImage(this, mServiceBean.shopLogo, civ_img);
            tv_detail_title.setText(mServiceBean.title);
            tv_content.setText(mServiceBean.description);
            tv_price.setText(mServiceBean.fee + "元");
            tv_look.setText(mServiceBean.viewCount + "次浏览");
            tv_score.setText(mServiceBean.score + "");

            StringBuffer buffer = new StringBuffer();
            // Builds the note from two flags: both set give "该服务支持先行赔付,帮点支付", only isPointType
            // gives "该服务支持帮点支付", and neither leaves an empty string.
            if (mServiceBean.boolPayFor || mServiceBean.isPointType) {
                buffer.append("该服务支持");
                if (mServiceBean.boolPayFor) {
                    buffer.append("先行赔付");
                }
                if (mServiceBean.boolPayFor && mServiceBean.isPointType) {
                    buffer.append(",");
                }

                if (mServiceBean.isPointType) {
                    buffer.append("帮点支付");
                }

            }
            tv_is_allow.setText(buffer.toString());

            tv_buy.setText(mServiceBean.salesCount + "人选他");

            // The image heading shows only for at least one image, but the grid adapter is set
            // even when imgUrls is null or empty.
            if (mServiceBean.imgUrls != null && mServiceBean.imgUrls.size() > 0)
                tv_img_title.setVisibility(View.VISIBLE);
            else
                tv_img_title.setVisibility(View.GONE);
            nineGrid.setAdapter(new NineGridViewClickAdapter(this, mServiceBean.imgUrls));
            // The label names the action the button will take: status 2 offers relisting, and any
            // other status offers taking it down.
            tv_undercarriage.setText(mServiceBean.status == 2 ? "上架" : "下架");

            // When baseinfo is null the standard name keeps whatever text it already had.
            if (mServiceBean.baseinfo != null)
                tv_standard_name.setText(mServiceBean.baseinfo.title);
            tv_shopname.setText(mServiceBean.shopName);
            if(UserBean.isSelf(this,mServiceBean.userId)){
                layout_botoom.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(mServiceBean.videoUrl)) {
                tv_vioce.setVisibility(View.VISIBLE);
                tv_vioce.setText(mServiceBean.videoUrl);
            } else {
                tv_vioce.setVisibility(View.GONE);
            }
            // Only status 1 counts as on sale; any other value also hides the buy button.
            tv_status.setText(mServiceBean.status == 1 ? "正在出售" : "已经下架");
            if(mServiceBean.status!=1){
                tv_buy_service.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the icon reflects records changed on other screens; skipped
        // when logged out or when the bean has no id.
        if (UserBean.isLogin(this)&& !TextUtils.isEmpty(mServiceBean.id)) {//判断是不是登陆状态
            if (isCollection()) {
                isCollect = true;
                setRightIcon(R.mipmap.icon_collected);
            } else {
                isCollect = false;
                setRightIcon(R.mipmap.icon_collect);
            }

        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // The raw response is parsed again and its data field becomes a new ServiceBean that
        // replaces the passed one, so later clicks use server values.
        if (what == DETAILS) {
            BaseBean baseBean = JSON.parseObject(responeString, BaseBean.class);
            mServiceBean = JSON.parseObject(baseBean.data, ServiceBean.class);
            showData();
        } else if (what == CODE_SERVICE_SHELF) {
            PromptManager.showToast(this, "操作成功");
            finish();
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // Only a details failure shows the error view, whose retry calls getServiceDetail again; a
        // shelf failure gets only the base class handling.
        if (what == DETAILS) {
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getServiceDetail();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, then the id switch handles this screen's views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_standard_name:
                Bundle bundle = new Bundle();
                // baseinfo is passed as is, even when showData found it null.
                bundle.putSerializable(StandardBean.KEY, mServiceBean.baseinfo);
                changeView(ServiceStandardDetailActivity.class, bundle);
                break;
            // Toggles the collection record; when logged out it only opens the login screen and
            // the record is left untouched.
            case R.id.btn_rightmenu:
                if (UserBean.isLogin(this)) {
                    if (isCollect) {
                        // The record is matched by type 2 and collectionId, the same fields insert
                        // and isCollection use; the dao is opened around each call and closed
                        // after it.
                        CollectionDao db_collection = CollectionDao.getInstance(this);
                        CollectionBean bean = new CollectionBean();
                        bean.title = mServiceBean.title;
                        bean.type = 2;
                        bean.collectionId = mServiceBean.id;
                        db_collection.open();
                        db_collection.delete(bean);
                        db_collection.close();
                        setRightIcon(R.mipmap.icon_collect);
                        isCollect = false;
                        PromptManager.showToast(this, "已取消");
                    } else {
                        CollectionDao db_collection = CollectionDao.getInstance(this);
                        CollectionBean bean = new CollectionBean();
                        bean.title = mServiceBean.title;
                        bean.type = 2;
                        bean.collectionId = mServiceBean.id;
                        // The first image becomes the record's icon; without images iconUrl is
                        // left unset.
                        if (mServiceBean.imgUrls != null && mServiceBean.imgUrls.size() > 0)
                            bean.iconUrl = mServiceBean.imgUrls.get(0).url;
                        db_collection.open();
                        // The insert result means 0 failed, 1 stored and 2 limit reached;
                        // isCollect and the icon change only on 1, and any other value shows no
                        // message.
                        switch (db_collection.insert(bean)) {
                            case 0:
                                PromptManager.showToast(this, "收藏失败");
                                break;
                            case 1:
                                isCollect = true;
                                setRightIcon(R.mipmap.icon_collected);
                                PromptManager.showToast(this, "已收藏");
                                break;
                            case 2:
                                PromptManager.showToast(this, "收藏已经超过20条了,需要先删除部分收藏");
                                break;
                        }
                        db_collection.close();
                    }
                } else {
                    changeView(LoginActivity.class, null);
                }
                break;
            case R.id.tv_phone:
                // phoneCall issues ACTION_CALL, which places the call directly and needs the
                // CALL_PHONE permission.
                phoneCall(mServiceBean.mobileNumber);
                break;
            case R.id.tv_is_allow:
                Bundle bundle1=new Bundle();
                // The FAQ page address is the server base URL with "mobileView/faq" appended,
                // shown in WebActivity under the given title.
                bundle1.putString("URL", HttpClients.getBaseUrl(this) + "mobileView/faq");
                bundle1.putString("title","常见问题");
                changeView(WebActivity.class,bundle1);
                break;
            case R.id.tv_vioce:
                // The check runs on the completed form of the URL, and that completed form is
                // what gets opened.
                if (!TextUtils.isEmpty(StringUtil.getCompleteUrl(mServiceBean.videoUrl))) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // A VIEW intent with this URI lets the system pick an app to open the link.
                    Uri content_url = Uri.parse(StringUtil.getCompleteUrl(mServiceBean.videoUrl));
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    PromptManager.showToast(this, "请输入正确的链接地址");
                }
                break;
            case R.id.layout_shop:
               Bundle bundle2 = new Bundle();
               // The shop screen receives the service owner's userId under the key "id".
               bundle2.putString("id", mServiceBean.userId);
               changeView(ShopHomeActivity.class, bundle2);
                break;
            case R.id.tv_buy_service://我要服务
                // Login is checked first; a logged-in user without permission is sent to
                // SjroleActivity instead of the buy screen.
                if(!UserBean.isLogin(this)){
                    changeView(LoginActivity.class,null);
                    return;
                }
                if(UserBean.isPermission(this)) {
                    Bundle bundle3 = new Bundle();
                    bundle3.putSerializable("ServiceBean", mServiceBean);
                    changeView(ServiceBuyActivity.class, bundle3);
                }else{
                    changeView(SjroleActivity.class,null);
                }
                break;
            case R.id.tv_edit://编辑
                // Editing is allowed only at status 2, the off-sale state; any other status only
                // shows a message.
                if (mServiceBean.status != 2) {
                    PromptManager.showToast(this, "该服务已上架,不能编辑");
                } else {
                    Bundle bundle4 = new Bundle();
                    bundle4.putSerializable("ServiceBean", mServiceBean);
                    changeView(AddServiceActivity.class, bundle4);
                }
                break;
            case R.id.tv_undercarriage://下架
                // The question follows the same status rule as the button label; button index 1
                // ("是") is the only answer that sends the request, and "否" does nothing.
                UIAlertView.showAlertView(this, "温馨提示", (mServiceBean.status == 2 ? "是否上架该服务?" : "您确定要下架此服务吗?"), new String[]{"否", "是"},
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

    /**
     * 判断该服务是否收藏
     */
    private boolean isCollection() {
        // Builds the same lookup key the btn_rightmenu click uses, type 2 plus the service id, and
        // opens the dao only for this one query.
        CollectionDao db_collection = CollectionDao.getInstance(this);
        CollectionBean bean = new CollectionBean();
        bean.title = mServiceBean.title;
        bean.type = 2;

        bean.collectionId = mServiceBean.id;
        db_collection.open();
        boolean isCollection = db_collection.isCollectionById(bean);
        db_collection.close();
        return isCollection;
    }


    /**
     * 打电话
     */
    private void phoneCall(String phoneNumber) {
        // An empty number only shows a message; otherwise a tel: URI is built from the number
        // passed in.
        if (TextUtils.isEmpty(mServiceBean.mobileNumber)) {
            PromptManager.showToast(this, "该商家还没有设置电话");
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
    }

}
