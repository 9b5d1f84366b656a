// Stand-in for JMessage's Message: one message of a conversation, from a user to a target user.
// Ids are unique in the running app.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.api.BasicCallback;

import java.util.concurrent.atomic.AtomicInteger;

public class Message {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final long createTime = System.currentTimeMillis();
    private final UserInfo fromUser;
    private final String targetId;
    private final String targetAppKey;
    private final MessageContent content;
    private volatile BasicCallback sendCompleteCallback;
    private volatile ProgressUpdateCallback downloadProgressCallback;

    public Message(UserInfo fromUser, String targetId, String targetAppKey, MessageContent content) {
        this.fromUser = fromUser;
        this.targetId = targetId;
        this.targetAppKey = targetAppKey;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public String getTargetID() {
        return targetId;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public long getCreateTime() {
        return createTime;
    }

    /** Told the result of JMessageClient.sendMessage. */
    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCompleteCallback = callback;
    }

    /** The stand-in's own: read by JMessageClient.sendMessage. */
    public BasicCallback getOnSendCompleteCallback() {
        return sendCompleteCallback;
    }

    public boolean isContentDownloadProgressCallbackExists() {
        return downloadProgressCallback != null;
    }

    /** Told the progress of a download of this message's file; cleared when it ends. */
    public void setOnContentDownloadProgressCallback(ProgressUpdateCallback callback) {
        downloadProgressCallback = callback;
    }

    /** The stand-in's own: read by ImageContent.downloadOriginImage. */
    public ProgressUpdateCallback getOnContentDownloadProgressCallback() {
        return downloadProgressCallback;
    }
}
