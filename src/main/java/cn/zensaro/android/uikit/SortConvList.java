/*
 * Comparator that puts conversations with a later last-message time first; equal times compare as
 * 0.
 */
package cn.zensaro.android.uikit;

import cn.jpush.im.android.api.model.Conversation;

import java.util.Comparator;

/**
 * 会话按最后一条消息的时间排序，最新的在前
 */
public class SortConvList implements Comparator<Conversation> {

    @Override
    public int compare(Conversation o1, Conversation o2) {
        long t1 = o1.getLastMsgDate();
        long t2 = o2.getLastMsgDate();
        // Explicit comparison instead of casting the long difference to int.
        return t1 > t2 ? -1 : (t1 == t2 ? 0 : 1);
    }
}
