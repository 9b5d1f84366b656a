package com.elsatro.service.bean;

/**
 * 推送的bean  发布任务成功后的类型
 */
public class JpushBean extends BaseBean {

    //	通知id	--数据用
//    notifactionId

    //	内容
//    content
    //	一个需求成功 RELEASE_SUCCFUL 00 20 的推送 是否快速处理
//    type
    //	RELEASE_SUCCFUL:实体需求 SERVICE_SUCCFUL；服务标准 REWARD_SUCCFUL 任务需求
//    status
    //	需求id
//    id
    //是否 来自 语音需求
    public boolean  isSiri;
    /**
     * Defaults to empty, so comparing it with RELEASE_SUCCFUL needs no null check.
     */
    public String type = "";
    public String status = "";
    public String id;
    public String content;
    public int notifactionId;

    /**
     * Value expected in type for a successful release push.
     */
    public final static String RELEASE_SUCCFUL = "RELEASE_SUCCFUL";//发布成功
}
