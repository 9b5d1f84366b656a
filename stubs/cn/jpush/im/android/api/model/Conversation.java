// Stand-in for JMessage's Conversation: one user's single chat with a target user, holding its
// messages oldest first and the count of received messages not yet read.
package cn.jpush.im.android.api.model;

import android.text.TextUtils;

import cn.jpush.im.android.api.enums.ConversationType;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final UserInfo target;
    private final long createTime = System.currentTimeMillis();
    private final List<Message> messages = new ArrayList<Message>();
    private int unreadCount;

    public Conversation(UserInfo target) {
        this.target = target;
    }

    public ConversationType getType() {
        return ConversationType.single;
    }

    /** The target's UserInfo. */
    public Object getTargetInfo() {
        return target;
    }

    public String getTargetId() {
        return target.getUserName();
    }

    public String getTargetAppKey() {
        return target.getAppKey();
    }

    /** The target's nickname, or its user name when it has none. */
    public String getTitle() {
        return TextUtils.isEmpty(target.getNickname()) ? target.getUserName() : target.getNickname();
    }

    /** null when no message of this conversation has that id. */
    public synchronized Message getMessage(int id) {
        for (Message message : messages) {
            if (message.getId() == id) {
                return message;
            }
        }
        return null;
    }

    /** null while the conversation has no message. */
    public synchronized Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** All messages, oldest first. */
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<Message>(messages);
    }

    /** The time of the latest message, or when the conversation began. */
    public synchronized long getLastMsgDate() {
        return messages.isEmpty() ? createTime : messages.get(messages.size() - 1).getCreateTime();
    }

    public synchronized int getUnReadMsgCnt() {
        return unreadCount;
    }

    public synchronized boolean resetUnreadCount() {
        unreadCount = 0;
        return true;
    }

    /** The stand-in's own: JMessageClient.sendMessage adds each side's copy here. */
    public synchronized void addMessage(Message message, boolean unread) {
        messages.add(message);
        if (unread) {
            unreadCount++;
        }
    }
}
