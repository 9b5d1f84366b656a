/*
 * Shows one conversation with another user, taken from the launching intent, as a paged list that
 * loads history from the server, sends typed messages and appends pushed ones. The peer's mtype
 * picks the mode: with mtype 0 the input row is hidden, pull-down restarts at page 1 and load-more
 * appends the next page; otherwise pull-down fetches older pages onto the top. The shared pageNum
 * drives every history request and is replaced by the server's next value, so a null next ends
 * paging. Loads, sends and push events all change the one list the adapter shows.
 */
package com.elsatro.service.ui2.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elsatro.service.R;
import com.elsatro.service.adapter.ChattingTotalAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.JpushBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.UserMessageBean;
import com.elsatro.service.bean.entity.UserMessageEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.moor.imkf.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChattingActivity extends ElsaTroBaseActivity {
    private PtrClassicFrameLayout ptrframelayout;
    private ListView lv_message;
    private EditText et_content;
    private TextView tv_send;
    private List<UserMessageBean> mlist_data;
    private ChattingTotalAdapter mAdapter;
    private LinearLayout input_comment_container;
    /**
     * Request codes handed to JSONHttpResponseHandler and returned as what in onSuccess and
     * onFail, telling history loads apart from sends.
     */
    private final int CHATTING_MESSAGE = 1;
    private final int SEND_MESSAGE = 2;
    /**
     * Conversation peer read from the intent; its userId, nickName, avatar and mtype are used by
     * every later step.
     */
    private UserMessageBean userMessageBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_total);
        // Precondition: the intent carries a bundle extra "bundle" holding a UserMessageBean under
        // "userBean"; without it the lines below throw NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        userMessageBean = (UserMessageBean) bundle.getSerializable("userBean");
        // Lets onEventMainThread receive push events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setTitle(userMessageBean.nickName);
        mlist_data = new ArrayList<>();
        ptrframelayout = (PtrClassicFrameLayout) findViewById(R.id.ptrframelayout);
        input_comment_container = (LinearLayout) findViewById(R.id.input_comment_container);
        lv_message = (ListView) findViewById(R.id.lv_message);
        lv_message.setDividerHeight(0);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_send = (TextView) findViewById(R.id.tv_send);
        mAdapter = new ChattingTotalAdapter(this, mlist_data);
        lv_message.setAdapter(mAdapter);
        tv_send.setOnClickListener(this);
        // mtype 0 conversations have no input row, so they can only be read here.
        if (userMessageBean.mtype == 0) {
            input_comment_container.setVisibility(View.GONE);
        }
        if (userMessageBean.mtype == 0) {
            ptrframelayout.setPtrHandler(new PtrDefaultHandler2() {
                @Override
                public void onLoadMoreBegin(PtrFrameLayout frame) {
                    getChattingMessage();
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // Resetting to 1 makes onSuccess clear the list before adding the fresh page.
                    pageNum = 1;
                    getChattingMessage();
                }
            });
        } else {
            // For other mtypes load-more is disabled and pull-down pages backwards: pageNum is not
            // reset, so each pull fetches the next older page, which onSuccess puts on top.
            ptrframelayout.setPtrHandler(new PtrDefaultHandler2() {
                @Override
                public void onLoadMoreBegin(PtrFrameLayout frame) {

                }

                @Override
                public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                    return false;
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    getChattingMessage();
                }
            });
        }
        // Posted to run after the current layout pass; it makes the first page load.
        ptrframelayout.post(new Runnable() {
            @Override
            public void run() {
                getChattingMessage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == CHATTING_MESSAGE) {
            // Stops the pull indicator whether or not a body came back.
            ptrframelayout.refreshComplete();
            UserMessageEntity entity = (UserMessageEntity) bean;
            if (entity != null) {
                // Page 1 replaces the list. A later page is older: mtype 1 puts it on top, others append it.
                if (pageNum != null && pageNum == 1) {
                    mlist_data.clear();
                }
                List<UserMessageBean> messageBeanList = entity.results;
                // For mtype 1, the page is reversed in place before it is inserted.
                if (userMessageBean.mtype == 1) {
                    Collections.reverse(messageBeanList);
                }
                mlist_data.addAll(userMessageBean.mtype == 1 ? 0 : mlist_data.size(), messageBeanList);
                mAdapter.notifyDataSetChanged();
                if (userMessageBean.mtype == 1 && pageNum != null && pageNum == 1) {
                    // On the first page of an mtype 1 chat, jumps to the bottom, where the newest
                    // message sits.
                    lv_message.setSelection(lv_message.getCount() - 1);
                }
                // The server's next page number; null makes later getChattingMessage calls show a
                // toast instead of requesting.
                pageNum = entity.next;
                setResult(Activity.RESULT_OK);
            }
        } else if (what == SEND_MESSAGE) {
            // The outgoing message that createComment parked in the list view's tag, because the
            // response bean does not carry it.
            UserMessageBean userMessageBean = (UserMessageBean) lv_message.getTag();
            if (userMessageBean != null) {
                mlist_data.add(userMessageBean);
                mAdapter.notifyDataSetChanged();
            }
            et_content.setText("");
            lv_message.setSelection(lv_message.getCount() - 1);
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // Ends the pull indicator after any failed request so the list can be pulled again.
        ptrframelayout.refreshComplete();
    }

    private void getChattingMessage() {
        if (pageNum != null) {
            RequestParams params = new RequestParams();
            params.put("userId", userMessageBean.userId);
            params.put("page", pageNum);
            params.put("mtype", userMessageBean.mtype);
            // Pages after the first also send the createTime of the oldest loaded message: index 0
            // for mtype 1, where older pages sit on top, else the last item. On an empty list get
            // throws and the request goes out without lastTime.
            if (pageNum != 1) {
                try {
                    if (userMessageBean.mtype == 1) {
                        params.put("lastTime", mlist_data.get(0).createTime);
                    } else {
                        params.put("lastTime", mlist_data.get(mlist_data.size() - 1).createTime);

                    }

                } catch (Exception e) {

                }

            }
            HttpClients.getInstance(this).getChattingMessage(params, new JSONHttpResponseHandler<UserMessageEntity>(this, UserMessageEntity.class, CHATTING_MESSAGE));
        } else {
            // Reached once the server has returned a null next: a toast says there is no more
            // history and the indicator is stopped.
            PromptManager.showToast(this, "没有历史数据");
            ptrframelayout.refreshComplete();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted JpushBean. A MESSAGE notification is
     * always cleared, but only one from this peer's userId is added, built from the peer's profile
     * with type 2, while own messages use type 1.
     */
    public void onEventMainThread(JpushBean event) {
        if (event.type.equals("MESSAGE")) {
            JPushInterface.clearNotificationById(this, event.notifactionId);
            if (userMessageBean != null && userMessageBean.userId.equals(event.id)) {
                UserMessageBean messageBean = new UserMessageBean();
                messageBean.userId = userMessageBean.userId;
                messageBean.nickName = userMessageBean.nickName;
                messageBean.content = event.content;
                messageBean.avatar = userMessageBean.avatar;
                messageBean.type = 2;
                mlist_data.add(messageBean);
                mAdapter.notifyDataSetChanged();
                lv_message.setSelection(lv_message.getCount() - 1);
            }
        }
    }

    private void createComment() {
        // Blank input only shows a prompt toast; nothing is sent.
        if (TextUtils.isEmpty(et_content.getText().toString())) {
            PromptManager.showToast(this, "请输入内容");
            return;
        }
        // The signed-in user is read from ACache under "userBean", so the outgoing message appears
        // as theirs.
        UserBean mUserBean = (UserBean) ACache.get(this).getAsObject("userBean");
        UserMessageBean messageBean = new UserMessageBean();
        messageBean.userId = mUserBean.id;
        messageBean.nickName = mUserBean.nickName;
        messageBean.content = et_content.getText().toString();
        messageBean.avatar = mUserBean.avatar;
        // Seconds, not milliseconds: 12345678 ms becomes 12345.
        messageBean.createTime = System.currentTimeMillis() / 1000;
        messageBean.type = 1;
        // Kept on the view tag for onSuccess to append once the server accepts the send; a failed
        // send leaves it unshown.
        lv_message.setTag(messageBean);
        sendMessage(userMessageBean.userId, et_content.getText().toString());
    }


    private void sendMessage(String userId, String content) {
        // Shows a loading HUD, then posts the peer's userId and the text; the reply arrives in
        // onSuccess as SEND_MESSAGE.
        SimpleHUD.showLoadingMessage(this, "正在发送,请稍候", true);
        RequestParams params = new RequestParams();
        params.add("userId", userId);
        params.add("content", content);
        HttpClients.getInstance(this).sendMessage(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, SEND_MESSAGE));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the send button is handled; other clicks go to the base class alone.
        switch (v.getId()) {
            case R.id.tv_send:
                createComment();
                break;
        }
    }
}
