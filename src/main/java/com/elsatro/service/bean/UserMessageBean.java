/*
 * One message summary row: sender, content, unread count and the category it belongs to, with
 * mtype holding the message-type code.
 */
package com.elsatro.service.bean;

public class UserMessageBean extends BaseBean {

    public static final String KEY = "USER_MESSAGE";

    public int type;

    public String id;
    public String userId;
    public String refId;
    public String nickName;
    public String content;
    public int msgCount;
    public int mtype; //----对应MESSAGE_TYPE 或者是 DICTYPE

    public String avatar;
    public String messageType = ""; // 当前消息在那个类别里面(需求 //订单 // 信息)
    public boolean isCollect;
    public long createTime;


}
