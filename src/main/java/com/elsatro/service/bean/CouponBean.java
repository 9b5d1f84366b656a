package com.elsatro.service.bean;

/**
 * 优惠券
 */

public class CouponBean extends BaseBean {

    public final static String KEY = "CouponBean";
//        createTime	创建时间
//        status	状态 1过期 2正在使用
//        deliverCount	已经发放数量
//        type	优惠券类型
//        count	数量  0是无限
//        description	描述  满100 减90 之类的
//        id	优惠券id
//        unit	单位	RMB
//        title	标题 优惠券活动
//        amount	数量 金额
//        beginTime	开始时间
//        endTime 结束时间

    public String id;
    public int type;
    public String unit;
    /**
     * Amount is kept as a String, so parse it before doing arithmetic.
     */
    public String amount;
    public String title;
    public String description;
    public long beginTime;
    public long endTime;
    /**
     * Per the note above, 0 means unlimited.
     */
    public int count;
    public int deliverCount;
    public long createTime;
    public int status;
    /**
     * Local flag, false until code sets it; the server does not send it.
     */
    public boolean isUsed = false;//是否使用过了

    /**
     * Lists every field, isUsed first.
     */
    @Override
    public String toString() {
        return "CouponBean{" +
                "isUsed=" + isUsed +
                ", id=" + id +
                ", type=" + type +
                ", unit='" + unit + '\'' +
                ", amount='" + amount + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", count=" + count +
                ", deliverCount=" + deliverCount +
                ", createTime=" + createTime +
                ", status=" + status +
                '}';
    }
}
