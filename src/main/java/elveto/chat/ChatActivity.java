/*
 * A customer-service chat screen. On creation it opens a session with the peer id passed in the
 * intent and fills the list from the chat manager's messages. Sending builds a text message from
 * the input; on success it clears the input and reloads the whole list, and on failure it only
 * shows a toast. Each row is inflated as a left bubble when userType is "1" and as a right bubble
 * otherwise, labelled 客服 or 我.
 */
package elveto.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.PromptManager;
import com.moor.imkf.ChatListener;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.model.entity.FromToMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import elveto.chat.chatrow.ChatRowType;
import elveto.chat.chatrow.ChatRowUtils;

/**
 * 在线客服聊天：列出与客服的消息，发送文字
 */
public class ChatActivity extends ElsaTroBaseActivity {
    private ListView lv_message;
    private EditText et_content;
    /**
     * Passed to the adapter at construction; refresh refills this list in place and then notifies
     * the adapter.
     */
    private final List<FromToMessage> mList = new ArrayList<>();
    private RowAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_total);
        setTitle("在线客服");
        lv_message = (ListView) findViewById(R.id.lv_message);
        et_content = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.tv_send).setOnClickListener(this);
        mAdapter = new RowAdapter();
        lv_message.setAdapter(mAdapter);
        // The chat is with the customer-service group the caller chose.
        IMChatManager.getInstance().beginSession(getIntent().getStringExtra("PeerId"));
        refresh();
    }

    private void refresh() {
        // Cleared and refilled from the manager each time rather than appended to, so the list
        // matches the manager's current messages.
        mList.clear();
        mList.addAll(IMChatManager.getInstance().getMessages());
        mAdapter.notifyDataSetChanged();
        // Scrolls to the last row.
        lv_message.setSelection(mList.size() - 1);
    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs first, for every view.
        super.onClick(v);
        if (v.getId() == R.id.tv_send) {
            // Trimmed, so input made only of spaces counts as empty and is rejected with a prompt.
            String text = et_content.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                PromptManager.showToast(this, "请输入内容");
                return;
            }
            FromToMessage msg = new FromToMessage();
            // Type "0" is plain text; the adapter shows types "1" and "2" as picture and voice
            // labels.
            msg.msgType = "0";
            msg.message = text;
            IMChatManager.getInstance().sendMessage(msg, new ChatListener() {
                @Override
                public void onSuccess() {
                    // The input is cleared only after a successful send, so on failure the text
                    // stays for another try.
                    et_content.setText("");
                    refresh();
                }

                @Override
                public void onFailed() {
                    PromptManager.showToast(ChatActivity.this, "发送失败");
                }
            });
        }
    }

    private class RowAdapter extends HBSBaseAdapter<FromToMessage> {

        RowAdapter() {
            super(ChatActivity.this, ChatActivity.this.mList);
        }

        @Override
        public int getViewTypeCount() {
            // One view type for each ChatRowType value, nine in all, so getItemViewType must
            // return an id from 0 to 8.
            return ChatRowType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return ChatRowUtils.getMessageRowType(getItem(position));
        }

        @Override
        protected View makeView(int position, View convertView, ViewGroup parent) {
            FromToMessage msg = getItem(position);
            if (convertView == null) {
                // The bubble side is picked only on first inflation; the list reuses a recycled
                // view only for the same view type, and that view keeps its layout.
                convertView = mInflater.inflate("1".equals(msg.userType)
                        ? R.layout.item_revice_image_left : R.layout.item_revice_image_right, parent, false);
            }
            TextView tv_time = getViewById(convertView, R.id.tv_time);
            TextView tv_name = getViewById(convertView, R.id.tv_name);
            TextView tv_content = getViewById(convertView, R.id.tv_content);
            // A null time shows as blank; otherwise when is read as epoch milliseconds and
            // formatted to the minute.
            tv_time.setText(msg.when == null ? "" : DateUtil.DateToString(new Date(msg.when), "yyyy-MM-dd HH:mm"));
            tv_name.setText("1".equals(msg.userType) ? "客服" : "我");
            // Picture and voice messages show a fixed label instead of their content; any other
            // type shows its text.
            if ("1".equals(msg.msgType)) {
                tv_content.setText(R.string.type_picture);
            } else if ("2".equals(msg.msgType)) {
                tv_content.setText(R.string.type_voice);
            } else {
                tv_content.setText(msg.message);
            }
            return convertView;
        }
    }
}
