/*
 * Shows one single chat with the IM user named by the intent extras and lets the user send text to
 * that user. All screens read the shared mList: refresh() reloads it from the SDK's single
 * conversation, resets the unread count and scrolls to the end. It runs on create, on every
 * incoming message event and after each successful send. MessageAdapter draws each message on the
 * left or right depending on whether the sender is the target user, and tapping an image message
 * opens APhotoActivity with its local path. The event receiver registered in onCreate is removed
 * in onDestroy.
 */
package cn.zensaro.android.uikit.chatting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;
import cn.zensaro.android.uikit.chatting.utils.HandleResponseCode;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.PromptManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 与一个IM用户单聊：Intent带"targetId"(对方用户名)和"targetAppKey"；点图片消息看大图
 */
public class ChatActivity extends ElsaTroBaseActivity implements AdapterView.OnItemClickListener {
    private String mTargetId;
    private String mTargetAppKey;
    private ListView lv_message;
    private EditText et_content;
    /**
     * Shared with MessageAdapter and refilled in place rather than replaced, so the adapter always
     * sees the current messages.
     */
    private final List<Message> mList = new ArrayList<>();
    private MessageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_total);
        mTargetId = getIntent().getStringExtra("targetId");
        mTargetAppKey = getIntent().getStringExtra("targetAppKey");
        // The title starts as the target's user name and is replaced by the nickname once user
        // info arrives, if the nickname is not empty.
        setTitle(mTargetId);
        lv_message = (ListView) findViewById(R.id.lv_message);
        et_content = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.tv_send).setOnClickListener(this);
        mAdapter = new MessageAdapter();
        lv_message.setAdapter(mAdapter);
        lv_message.setOnItemClickListener(this);
        JMessageClient.getUserInfo(mTargetId, mTargetAppKey, new GetUserInfoCallback() {
            @Override
            public void gotResult(int status, String desc, UserInfo userInfo) {
                // A non-zero status goes to HandleResponseCode, which shows a toast; the title
                // then stays the user name.
                if (status == 0) {
                    if (!TextUtils.isEmpty(userInfo.getNickname())) {
                        setTitle(userInfo.getNickname());
                    }
                } else {
                    HandleResponseCode.onHandle(ChatActivity.this, status, false);
                }
            }
        });
        // Registering makes the SDK deliver events to onEventMainThread; it is paired with the
        // unregister in onDestroy.
        JMessageClient.registerEventReceiver(this);
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JMessageClient.unRegisterEventReceiver(this);
    }

    /** 收到消息：在这个会话里的就刷新 */
    public void onEventMainThread(MessageEvent event) {
        // Any message event triggers a full reload; the event itself is not inspected.
        refresh();
    }

    private void refresh() {
        // Null when no conversation with this user exists yet, which leaves the list empty.
        Conversation conv = JMessageClient.getSingleConversation(mTargetId, mTargetAppKey);
        mList.clear();
        if (conv != null) {
            mList.addAll(conv.getAllMessage());
            // Viewing the messages resets this conversation's unread count.
            conv.resetUnreadCount();
        }
        mAdapter.notifyDataSetChanged();
        // Jumps to the newest message, which is last in the list.
        lv_message.setSelection(mList.size() - 1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_send) {
            // Trimmed first, so input made only of spaces counts as empty and shows the prompt.
            String text = et_content.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                PromptManager.showToast(this, "请输入内容");
                return;
            }
            Message msg = JMessageClient.createSingleTextMessage(mTargetId, mTargetAppKey, text);
            // On success the input is cleared and the list reloaded so the sent message appears;
            // on failure a toast shows and the typed text stays in the box.
            msg.setOnSendCompleteCallback(new BasicCallback() {
                @Override
                public void gotResult(int status, String desc) {
                    if (status == 0) {
                        et_content.setText("");
                        refresh();
                    } else {
                        HandleResponseCode.onHandle(ChatActivity.this, status, false);
                    }
                }
            });
            JMessageClient.sendMessage(msg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message msg = mList.get(position);
        if (msg.getContentType() == ContentType.image) {
            String path = ((ImageContent) msg.getContent()).getLocalPath();
            ArrayList<String> urls = new ArrayList<>();
            // An image with no local path still opens the viewer, with an empty string as its only
            // entry.
            urls.add(path == null ? "" : path);
            Bundle bundle = new Bundle();
            // The viewer gets a one-item list, index 0, the message id and the chat target under
            // fixed keys.
            bundle.putSerializable("urls", (Serializable) urls);
            bundle.putInt("index", 0);
            bundle.putInt("msgId", msg.getId());
            bundle.putString("targetId", mTargetId);
            bundle.putString("targetAppKey", mTargetAppKey);
            changeView(APhotoActivity.class, bundle);
        }
    }

    private class MessageAdapter extends HBSBaseAdapter<Message> {

        MessageAdapter() {
            super(ChatActivity.this, ChatActivity.this.mList);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make ListView recycle left and right rows separately, so makeView can
            // reuse a convertView without checking its layout.
            return 2;
        }

        /** 0 对方发来的，1 我发的 */
        @Override
        public int getItemViewType(int position) {
            // A message whose sender user name equals mTargetId is type 0 (left layout); every
            // other message, including the user's own, is type 1.
            return mTargetId.equals(getItem(position).getFromUser().getUserName()) ? 0 : 1;
        }

        @Override
        protected View makeView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The layout is chosen only when inflating; a recycled view already has the right
                // layout because of the view type.
                convertView = mInflater.inflate(getItemViewType(position) == 0
                        ? R.layout.item_revice_image_left : R.layout.item_revice_image_right, parent, false);
            }
            Message msg = getItem(position);
            TextView tv_time = getViewById(convertView, R.id.tv_time);
            TextView tv_name = getViewById(convertView, R.id.tv_name);
            TextView tv_content = getViewById(convertView, R.id.tv_content);
            // Creation time in ms, shown as date plus hours and minutes.
            tv_time.setText(DateUtil.DateToString(new Date(msg.getCreateTime()), "yyyy-MM-dd HH:mm"));
            UserInfo from = msg.getFromUser();
            // Falls back to the user name when the sender has no nickname.
            tv_name.setText(TextUtils.isEmpty(from.getNickname()) ? from.getUserName() : from.getNickname());
            // Only text is shown in full; other content types show a fixed label from resources,
            // and any type not listed is labelled as custom.
            switch (msg.getContentType()) {
                case text:
                    tv_content.setText(((TextContent) msg.getContent()).getText());
                    break;
                case image:
                    tv_content.setText(R.string.type_picture);
                    break;
                case voice:
                    tv_content.setText(R.string.type_voice);
                    break;
                case location:
                    tv_content.setText(R.string.type_location);
                    break;
                default:
                    tv_content.setText(R.string.type_custom);
                    break;
            }
            return convertView;
        }
    }
}
