// Stand-in for JMessage's ConversationType. This stand-in only makes single (one-to-one) chats.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group
}
