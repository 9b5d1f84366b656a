/*
 * Shop-info tab that shows the shop fields pushed in by its parent through showData, and a banner
 * of ads loaded once when the view is first built. The banner auto-scrolls only between onResume
 * and onPause. Button taps preview the business-licence image, open shop settings, start a
 * customer-service chat or log out. The chat path runs a permission check, then init, then SDK
 * start-up on a background thread when needed, then getPeers, then a chat screen. The static
 * ElsaTroApplication.isKFSDK flag records a successful SDK start, so later taps skip that step.
 */
package com.elsatro.service.ui2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.adapter.AdvAdapter;
import com.elsatro.service.base.ElsaTroApplication;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.AdvBean;
import com.elsatro.service.bean.BannerBean;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.found.WebActivity;
import com.elsatro.service.ui.personal.SetShopActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.MyAdvertView;
import com.loopj.android.http.RequestParams;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.preview.ImagePreviewActivity;
import com.moor.imkf.GetPeersListener;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.InitListener;
import com.moor.imkf.model.entity.Peer;
import com.moor.imkf.utils.NetUtils;

import elveto.chat.ChatActivity;
import elveto.chat.LoadingFragmentDialog;
import elveto.chat.PeerDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 店铺信息fragment
 */
public class ShopInfoFragment extends ElsaTroBaseFragment {

    /**
     * Request code that routes the ad-list response in onSuccess.
     */
    private final int GET_LIST_CODE = 1;
    private TextView tv_shopname, tv_xy, tv_create_time, tv_phone,
            tv_address, tv_shop_manager, tv_contact, tv_loginout, tv_renzheng;

    private LinearLayout layout_content;

    /**
     * Created anew on every contact tap. init shows it, and it is dismissed once the SDK is ready
     * or has failed to start.
     */
    private LoadingFragmentDialog loadingDialog;//客服加载

    private MyAdvertView adv_adver;

    /**
     * Stays null until showData receives a non-null shop; the shop-manager tap puts an empty
     * ShopBean in its place if none has arrived.
     */
    private ShopBean mShopBean;//自定义数据

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused, so initView, and with it the ad request, runs only on the first
        // call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shop_info, null);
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
        adv_adver = (MyAdvertView) view.findViewById(R.id.adv_adver);
        tv_shopname = (TextView) view.findViewById(R.id.tv_shopname);
        tv_xy = (TextView) view.findViewById(R.id.tv_xy);
        tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_shop_manager = (TextView) view.findViewById(R.id.tv_shop_manager);
        tv_contact = (TextView) view.findViewById(R.id.tv_contact);
        tv_loginout = (TextView) view.findViewById(R.id.tv_loginout);
        layout_content = (LinearLayout) view.findViewById(R.id.layout_content);

        tv_renzheng = (TextView) view.findViewById(R.id.tv_renzheng);

        tv_renzheng.setOnClickListener(this);
        tv_shop_manager.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        tv_loginout.setOnClickListener(this);

        getAdList();
    }

    /**
     * Called by the parent after each successful fetch. A null argument is ignored and the
     * previous values stay on screen. tv_renzheng's label depends on whether businessImg is
     * non-empty, which matches the check that onClick uses before opening the preview.
     */
    public void showData(ShopBean mShopBean) {

        if (mShopBean != null) {

            this.mShopBean = mShopBean;
            tv_shopname.setText(mShopBean.title);
            tv_phone.setText(mShopBean.mobileNumber);
            tv_address.setText(mShopBean.address);
            tv_create_time.setText(DateUtil.longToString(mShopBean.createTime));
            if (mShopBean != null && !TextUtils.isEmpty(mShopBean.businessImg)) {
                tv_renzheng.setText("点击查看");
            } else {
                tv_renzheng.setText("未上传");
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_contact:
                // The dialog is built before init, because init shows it on every path except the
                // no-network one. Below API 23 permissions are granted at install time, so the
                // runtime check is skipped.
                loadingDialog = new LoadingFragmentDialog();
                if (Build.VERSION.SDK_INT < 23) {
                    init();
                } else {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        init();
                    } else {
                        // When the permission is not yet granted, this branch asks for it;
                        // onRequestPermissionsResult runs init() once it is granted.
                        requestPermissions(
                                new String[]{Manifest.permission.READ_PHONE_STATE}, 0x1111);
                    }
                }
                break;
            case R.id.tv_renzheng:
                // The preview screen gets a one-item list that uses the licence URL for the large,
                // normal and thumbnail image, with CURRENT_ITEM 0 to open that first item. Without
                // a licence image the tap does nothing.
                if (mShopBean != null && !TextUtils.isEmpty(mShopBean.businessImg)) {

                    List<ImageInfo> imageInfo = new ArrayList<>();
                    ImageInfo info = new ImageInfo();
                    info.bigImageUrl = mShopBean.businessImg;
                    info.url = mShopBean.businessImg;
                    info.thumbnailUrl = mShopBean.businessImg;
                    imageInfo.add(info);

                    Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IMAGE_INFO", (Serializable) imageInfo);
                    bundle.putInt("CURRENT_ITEM", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.tv_loginout:
                UIAlertView.showAlertView(getActivity(), "温馨提示", "是否退出登录", new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {

                    @Override
                    public void OnAlertViewClick(int index) {
                        // Index 1 is the second button label; index 0 closes the alert without
                        // doing anything.
                        switch (index) {
                            case 1:
                                // Removing the cached token and user means later screens find no
                                // login. All activities are finished before the login screen
                                // opens, so it is left as the only screen. Push and IM sessions
                                // are also stopped, so the logged-out device no longer receives
                                // messages for this user.
                                ACache mACache = ACache.get(getActivity());
                                mACache.remove("Authorization");
                                mACache.remove("userBean");
                                AppManager.getAppManager().finishAllActivity();
                                JPushInterface.stopPush(ShopInfoFragment.this.getActivity());
                                JMessageClient.logout();
                                changeView(LoginActivity.class, null);
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_shop_manager:
                // SetShopActivity always receives a non-null shop under "shopBean", though it is
                // empty when no fetch has succeeded yet.
                Bundle bundle = new Bundle();
                if (mShopBean == null)
                    mShopBean = new ShopBean();
                bundle.putSerializable("shopBean", mShopBean);
                changeView(SetShopActivity.class, bundle);
                break;
        }
    }

    private void init() {
        // With no data connection, only a prompt is shown. Otherwise the dialog is shown; if the
        // SDK has already started, it is dismissed at once and peers are fetched directly. If not,
        // startKFService's listener dismisses it later.
        boolean isNetConnected = NetUtils.hasDataConnection(getActivity());
        if (!isNetConnected) {
            PromptManager.showToast(getActivity(), "当前没有网络连接");
        } else {
            loadingDialog.show(getFragmentManager(), "");
            if (ElsaTroApplication.isKFSDK) {
                loadingDialog.dismiss();
                getPeers();
            } else {
                startKFService();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The code must match the one passed to requestPermissions. When permission is denied or
        // the result array is empty, nothing happens and the user has to tap again.
        if (requestCode == 0x1111 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            init();
        }
    }

    private void getPeers() {
        // More than one peer opens a PeerDialog with the list and type "init", so the user can
        // pick one. Exactly one peer opens chat with its id, and zero peers open chat with an
        // empty id. onFailed is empty, so a failed lookup gives no feedback.
        IMChatManager.getInstance().getPeers(new GetPeersListener() {
            @Override
            public void onSuccess(List<Peer> list) {
                if (list.size() > 1) {
                    PeerDialog dialog = new PeerDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Peers", (Serializable) list);
                    bundle.putString("type", "init");
                    dialog.setArguments(bundle);
                    dialog.show(getChildFragmentManager(), "");
                } else if (list.size() == 1) {
                    startChatActivity(list.get(0).getId());
                } else {
                    startChatActivity("");
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void startKFService() {
        // The init listener is registered before init is called, so the result callback has a
        // listener to reach. Success sets the static flag, so later init calls go straight to
        // getPeers.
        new Thread() {
            @Override
            public void run() {

                IMChatManager.getInstance().setOnInitListener(new
                                                                      InitListener() {
                                                                          @Override
                                                                          public void oninitSuccess() {
                                                                              ElsaTroApplication.isKFSDK = true;
                                                                              loadingDialog.dismiss();
                                                                              getPeers();
                                                                              Log.d("MobileApplication", "sdk初始化成功");
                                                                          }

                                                                          @Override
                                                                          public void onInitFailed() {
                                                                              ElsaTroApplication.isKFSDK = false;
                                                                              loadingDialog.dismiss();
                                                                              PromptManager.showToast(getActivity(), "客服初始化失败,请填写正确的accessid");
                                                                              Log.d("MobileApplication", "sdk初始化失败,请填写正确的accessid");
                                                                          }
                                                                      }

                );
                // The display name is realName when set, otherwise a fixed default name, and the
                // id comes from the cached user. With no cached user, both the default name and
                // the fixed id "1001" are used.
                UserBean mUserBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");
                if (mUserBean != null) {
                    if (TextUtils.isEmpty(mUserBean.realName)) {
                        IMChatManager.getInstance().init(ElsaTroApplication.getInstance(),
                                "www.app_service.example",
                                "YOUR_KF_ACCESS_ID",
                                "好帮手用户",
                                mUserBean.id);
                    } else {
                        IMChatManager.getInstance().init(ElsaTroApplication.getInstance(),
                                "www.app_service.example",
                                "YOUR_KF_ACCESS_ID",
                                mUserBean.realName,
                                mUserBean.id);
                    }

                } else {
                    IMChatManager.getInstance().init(ElsaTroApplication.getInstance(),
                            "www.app_service.example",
                            "YOUR_KF_ACCESS_ID",
                            "好帮手用户",
                            "1001");
                }
            }
        }.

                start();
    }

    /**
     * The chosen peer id, possibly empty, is passed to ChatActivity in the "PeerId" extra.
     */
    private void startChatActivity(String peerId) {
        Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
        chatIntent.putExtra("PeerId", peerId);
        startActivity(chatIntent);
    }

    private void getAdList() {

        // The location and order values are sent as they are; the response comes back to onSuccess
        // under GET_LIST_CODE.
        RequestParams params = new RequestParams();
        params.put("location", 3);
        params.put("order", 1);

        HttpClients.getInstance(getActivity()).getAdUrl(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, GET_LIST_CODE));

    }


    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        switch (what) {
            case GET_LIST_CODE:
                if (!TextUtils.isEmpty(responeString)) {
                    // The response is parsed twice: the whole string becomes an AdvBean, then its
                    // advUrl field, itself a JSON array string, becomes the banner list. An empty
                    // response or an empty advUrl leaves the banner without an adapter.
                    AdvBean advBean = JSON.parseObject(responeString, AdvBean.class);
                    if (advBean != null && advBean.advUrl != null && !TextUtils.isEmpty(advBean.advUrl)) {

                        List<BannerBean> adList = JSON.parseArray(advBean.advUrl, BannerBean.class);
                        AdvAdapter mAdapter = new AdvAdapter(getActivity(), adList);
                        mAdapter.setImageOnItemClickListener(new AdvAdapter.ImageOnItemClickListener() {
                            @Override
                            public void onImageItemClick(View view, BannerBean mBannerBean, int pos, String type) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "广告");
                                bundle.putString("URL", mBannerBean.advJumpUrl);
                                changeView(WebActivity.class, bundle);
                            }
                        });
                        // The indicator count is set from the list size before the adapter is
                        // attached, so there is one dot per ad.
                        adv_adver.setCircleCount(adList.size());
                        adv_adver.setAdapter(mAdapter);
                    }
                }
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed and is stopped again in onPause.
        adv_adver.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        adv_adver.stopAutoScroll();
    }
}
