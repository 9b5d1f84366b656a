package com.elsatro.service.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {
//    createTime	创建时间
//    content	文字内容
//    type	消息类型 HELPER_MESSAGE 助手
//    id

    public final static String KEY = "MESSAGEBENA";
    public long createTime;
    public String id;
    /**
     * Defaults to empty strings, so text fields are never null on creation.
     */
    public String type = "";
    public String content = "";
    public String title = "";

}
