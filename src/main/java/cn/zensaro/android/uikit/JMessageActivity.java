/*
 * Shows a message screen that pairs a header row, filled from the first server-side message
 * summary, with a list of local chat conversations from JMessageClient. onCreate wires the header
 * views and the list, registers for IM events and requests page 1 of the summary. onResume and
 * each incoming MessageEvent reload the conversations and refetch the summary. onSuccess fills
 * mList and the header, adding the header view to the list once. Tapping a conversation opens
 * ChatActivity, tapping the header opens ChattingActivity for request 200, and a RESULT_OK return
 * clears the header's unread count.
 */
package cn.zensaro.android.uikit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zensaro.android.uikit.chatting.ChatActivity;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;

import com.elsatro.service.R;
import com.elsatro.service.adapter.ConversationListAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.UserMessageBean;
import com.elsatro.service.bean.entity.UserMessageEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui2.view.ChattingActivity;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.widget.MsgView;
import com.elsatro.service.widget.UnreadMsgUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JMessageActivity extends ElsaTroBaseActivity implements AdapterView.OnItemClickListener {
    private ListView lv_jmessage;

    /**
     * Conversations shown by the adapter; initConvListAdapter refills this list in place, so the
     * adapter built over it keeps seeing the same list object.
     */
    private List<Conversation> mDatas;
    private ConversationListAdapter mConversationAdapter;

    private ImageView riv_img;
    private TextView tv_user_name;
    private TextView tv_msg;
    private TextView tv_time;
    private MsgView msgView;
    /**
     * Accumulated server results, cleared only when pageNum is 1; its first item becomes
     * messageBean for the header.
     */
    private List<UserMessageBean> mList = new ArrayList<>();
    /**
     * Header row inflated from item_message_user; the riv_img, tv_* and msgView fields are its
     * children, and it joins the list only after a fetch that returns results.
     */
    private View view;
    private UserMessageBean messageBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jmessage);
        setTitle("消息");
        mDatas = new ArrayList<Conversation>();
        view = View.inflate(this, R.layout.item_message_user, null);
        UnreadMsgUtils.show(msgView, 0);
        riv_img = (ImageView) view.findViewById(R.id.riv_img);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        msgView = (MsgView) view.findViewById(R.id.msg_orders);

        lv_jmessage = (ListView) findViewById(R.id.lv_jmessage);
        // Events are delivered to onEventMainThread while registered, and onDestroy unregisters to
        // balance this call.
        JMessageClient.registerEventReceiver(this);
        lv_jmessage.setOnItemClickListener(this);
        getMessage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads conversations each time the screen returns, so chats opened from here show their
        // latest state without waiting for an event.
        initConvListAdapter();
        getMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JMessageClient.unRegisterEventReceiver(this);
    }

    /**
     * 跟据session data集合初始化adapter;
     */
        private void initConvListAdapter() {
            try {
                // Copies the SDK's current conversation list; sorting with SortConvList is skipped
                // for zero or one entries since there is nothing to order.
                mDatas.clear();
                mDatas.addAll(JMessageClient.getConversationList());
                if (mDatas.size() > 1) {
                    SortConvList sortList = new SortConvList();
                    Collections.sort(mDatas, sortList);
                }
                // The adapter is created and attached on the first call only; later calls just
                // notify it, because mDatas was refilled rather than replaced.
                if (mConversationAdapter == null) {
                    mConversationAdapter = new ConversationListAdapter(this, mDatas);
                    lv_jmessage.setAdapter(mConversationAdapter);
                } else {
                    mConversationAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }

    /**
     * Requests page 1 of the message summary, handing this activity and UserMessageEntity as the
     * parse target to the JSON handler; onSuccess casts the returned bean to that type.
     */
    private void getMessage() {
        RequestParams params = new RequestParams();
        params.put("page", 1);
        HttpClients
                .getInstance(this)
                .getMessageTotal(
                        params,
                        new JSONHttpResponseHandler<UserMessageEntity>(this,
                                UserMessageEntity.class)
                );
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        UserMessageEntity entity = (UserMessageEntity) bean;
        if (entity != null) {
            // With pageNum at 1 the list is rebuilt from scratch; otherwise results are appended,
            // though messageBean is still taken from index 0.
            if (pageNum != null && pageNum == 1) {
                mList.clear();
            }
            mList.addAll(entity.results);
            if (mList.size() > 0) {
                messageBean = mList.get(0);
                showData();
                // onResume and onEventMainThread both refetch, so this guard keeps the header from
                // being added twice.
                if (lv_jmessage.getHeaderViewsCount() == 0) {
                    lv_jmessage.addHeaderView(view);
                }
            }
        }
    }

    /**
     * Copies messageBean into the header views, formatting createTime as yyyy-MM-dd HH:mm and
     * showing msgCount as the unread badge; does nothing while messageBean is null.
     */
    private void showData(){
        if(messageBean != null){
            tv_msg.setText(messageBean.content);
            ImageUtil.displayImage(this,messageBean.avatar,riv_img);
            tv_user_name.setText(messageBean.nickName);
            tv_time.setText(DateUtil.longToString(messageBean.createTime,"yyyy-MM-dd HH:mm"));
            UnreadMsgUtils.show(msgView, messageBean.msgCount);
        }
    }

    /**
     * Called on the main thread for each received MessageEvent, refreshing both the conversation
     * list and the header summary.
     */
    public void onEventMainThread(MessageEvent event) {
        initConvListAdapter();
        getMessage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();

        Conversation conv = null;
        // List positions count header rows, so with the header present position 0 is the header
        // and position 3 maps to mDatas index 2; a header tap leaves conv null and falls through
        // to the ChattingActivity branch.
        if(lv_jmessage.getHeaderViewsCount() == 0){
            conv = mDatas.get(position);
        }else if((position -1) != -1){
            conv = mDatas.get(position -1);
        }
        if(conv != null) {
            // The cast expects the conversation target to be a UserInfo; its user name and the
            // conversation's app key are what ChatActivity receives as targetId and targetAppKey.
            String targetId = ((UserInfo) conv.getTargetInfo()).getUserName();
            intent.putExtra("targetId", targetId);
            intent.putExtra("targetAppKey", conv.getTargetAppKey());
            Log.d("ConversationList", "Target app key from conversation: " + conv.getTargetAppKey());
            intent.setClass(this, ChatActivity.class);
            startActivity(intent);
        }else if(messageBean != null){
            Bundle bundle = new Bundle();
            bundle.putSerializable("userBean", messageBean);
            // Request code 200 is matched in onActivityResult to clear the unread badge when the
            // chat screen returns RESULT_OK.
            changeViewForResult(ChattingActivity.class, bundle, 200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200
                && Activity.RESULT_OK == resultCode) {
            if(messageBean != null) {
                // Only the header's local copy is zeroed and redrawn; no request is sent.
                messageBean.msgCount = 0;
                showData();
            }
        }
    }
}
