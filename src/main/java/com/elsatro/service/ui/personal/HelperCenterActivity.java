/*
 * Shows a help screen with four tappable rows. Three of them open WebActivity with a page path
 * appended to HttpClients.getBaseUrl and a title. The fourth starts a customer-service chat: on
 * API 23 and up it first needs READ_PHONE_STATE, then init checks the network and shows a loading
 * dialog. If the app-wide ElsaTroApplication.isKFSDK flag says the chat SDK is ready, init lists
 * peers at once. Otherwise it initializes the SDK on a background thread, and the success callback
 * sets the flag and then lists peers. The peer count decides whether a chooser dialog or
 * ChatActivity opens.
 */
package com.elsatro.service.ui.personal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroApplication;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui.found.WebActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.moor.imkf.GetPeersListener;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.InitListener;
import com.moor.imkf.model.entity.Peer;
import com.moor.imkf.utils.NetUtils;

import elveto.chat.ChatActivity;
import elveto.chat.LoadingFragmentDialog;
import elveto.chat.PeerDialog;

import java.io.Serializable;
import java.util.List;

public class HelperCenterActivity extends ElsaTroBaseActivity {
    private LinearLayout layout_commonproblem;
    private LinearLayout layout_role_description;
    private LinearLayout layout_aboutus;
    private LinearLayout layout_contact_service;
    /**
     * Replaced on every contact-service tap; init shows it, and the SDK callbacks or the ready-SDK
     * branch dismiss it.
     */
    private LoadingFragmentDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper_center);
        initView();
    }

    private void initView() {
        setTitle("帮助中心");
        layout_commonproblem = (LinearLayout) findViewById(R.id.layout_commonproblem);
        layout_role_description = (LinearLayout) findViewById(R.id.layout_role_description);
        layout_aboutus = (LinearLayout) findViewById(R.id.layout_aboutus);
        layout_contact_service = (LinearLayout) findViewById(R.id.layout_contact_service);
        // Taps on all four rows reach this activity's onClick, which overrides the base activity's
        // handler.
        layout_commonproblem.setOnClickListener(this);
        layout_role_description.setOnClickListener(this);
        layout_aboutus.setOnClickListener(this);
        layout_contact_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_commonproblem:
                Bundle bundle = new Bundle();
                // The page path is appended straight to the base URL, so the base URL must end
                // where a path can follow; the URL and title go to WebActivity under the keys
                // "URL" and "title".
                bundle.putString("URL", com.elsatro.service.entengine.HttpClients.getBaseUrl(this) + "mobileView/faq");
                bundle.putString("title", "常见问题");
                changeView(WebActivity.class, bundle);
                break;
            case R.id.layout_role_description:
                Bundle bundle2 = new Bundle();
                bundle2.putString("URL", com.elsatro.service.entengine.HttpClients.getBaseUrl(this) + "mobileView/roleIntro");
                bundle2.putString("title", "会员等级介绍");
                changeView(WebActivity.class, bundle2);
                break;
            case R.id.layout_aboutus:
                Bundle bundle3 = new Bundle();
                bundle3.putString("URL", com.elsatro.service.entengine.HttpClients.getBaseUrl(this) + "mobileView/about");
                bundle3.putString("title", "关于我们");
                changeView(WebActivity.class, bundle3);
                break;
            case R.id.layout_contact_service:
                loadingDialog = new LoadingFragmentDialog();
                // Below API 23, permissions are granted at install time, so no runtime check is
                // needed.
                if (Build.VERSION.SDK_INT < 23) {
                    init();
                }else{
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        init();
                    }else{
                        // The request returns at once; the answer comes to
                        // onRequestPermissionsResult under the same code 4369, and init runs there
                        // only when it is granted.
                        ActivityCompat.requestPermissions(HelperCenterActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 4369);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Stops with a toast when there is no data connection, so neither the dialog nor the SDK is
     * touched offline.
     */
    private void init() {
        if (!NetUtils.hasDataConnection(this)) {
            PromptManager.showToast(getApplicationContext(), "当前没有网络连接");
        } else {
            // The dialog is shown before branching; in the ready-SDK branch it is dismissed right
            // away, and in the other it stays until an init callback dismisses it.
            loadingDialog.show(getSupportFragmentManager(), "");
            // This flag is a static on the application, so after one successful init any later
            // tap, from this screen or another instance, goes straight to getPeers.
            if (ElsaTroApplication.isKFSDK) {
                loadingDialog.dismiss();
                getPeers();
            } else {
                startKFService();
            }
        }
    }

    /**
     * With more than one peer, a PeerDialog receives the whole list and type "init". With exactly
     * one, its id goes to ChatActivity. With none, ChatActivity gets an empty peer id. A failure
     * only shows a toast.
     */
    private void getPeers() {
        IMChatManager.getInstance().getPeers(new GetPeersListener() {
            @Override
            public void onSuccess(List<Peer> peers) {
                if (peers.size() > 1) {
                    PeerDialog dialog = new PeerDialog();
                    Bundle b = new Bundle();
                    b.putSerializable("Peers", (Serializable) peers);
                    b.putString("type", "init");
                    dialog.setArguments(b);
                    dialog.show(getSupportFragmentManager(), "");
                } else if (peers.size() == 1) {
                    startChatActivity(peers.get(0).getId());
                } else {
                    startChatActivity("");
                }
            }

            @Override
            public void onFailed() {
                PromptManager.showToast(getApplicationContext(), "获取客服列表失败,请稍后重试");
            }
        });
    }

    /**
     * The init listener is registered before init is called, so the callbacks that init triggers
     * are caught; both callbacks dismiss the loading dialog.
     */
    private void startKFService() {
        new Thread() {
            @Override
            public void run() {
                IMChatManager.getInstance().setOnInitListener(new InitListener() {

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
                        PromptManager.showToast(getApplicationContext(), "客服初始化失败,请填写正确的accessid");
                        Log.d("MobileApplication", "sdk初始化失败,请填写正确的accessid");
                    }
                });
                // The cached "userBean" supplies the chat user's id and nickname. An empty
                // nickname falls back to a fixed display name, and with no cached user both the
                // name and the id "1001" are fixed.
                UserBean mUserBean = (UserBean) ACache.get(HelperCenterActivity.this).getAsObject("userBean");
                if (mUserBean != null) {
                    if (TextUtils.isEmpty(mUserBean.nickName)) {
                        IMChatManager.getInstance().init(ElsaTroApplication.getInstance(), "www.elsatro_service.com", "YOUR_ACCESS_ID", "好帮手用户", mUserBean.id);
                    } else {
                        IMChatManager.getInstance().init(ElsaTroApplication.getInstance(), "www.elsatro_service.com", "YOUR_ACCESS_ID", mUserBean.nickName, mUserBean.id);
                    }
                } else {
                    // 初始化SDK
                    IMChatManager.getInstance().init(ElsaTroApplication.getInstance(), "www.elsatro_service.com", "YOUR_ACCESS_ID", "好帮手用户", "1001");
                }
            }

        }.start();

    }

    /**
     * ChatActivity receives the peer id under "PeerId", which may be empty when there are no
     * peers.
     */
    private void startChatActivity(String peerId) {
        Intent chatIntent = new Intent(this, ChatActivity.class);
        chatIntent.putExtra("PeerId", peerId);
        startActivity(chatIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 4369:
                // The results array can be empty when the request is interrupted, so its length is
                // checked before reading the first entry.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                }
                break;
            default:
                break;
        }
    }

}
