/*
 * Order listing record from the server with title, distance, price range, tag info and location,
 * on top of BaseBean. Its times are kept as strings.
 */
package com.elsatro.service.bean;

public class ListenerBean extends BaseBean {

    public final static String KEY = "LisenerBean";

    public String title;//标题
    public float distance;//距离
    public String expireTime;//有效时间 1970-01-01T00:00:00.000+0800
    public String beginTime;//毫秒
    public String endTime;
    public double highestPrice;//最高价格
    public double lowestPrice;//最低价格
    public TagBean tagsInfo;//订单标签
    public boolean status;
    public String location;//位置
    public String replyCount;
    public int orderType;//任务类型
    public String id;
}
