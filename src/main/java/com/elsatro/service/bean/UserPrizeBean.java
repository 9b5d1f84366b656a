/*
 * A user's prize claim: who claimed it, which prize, handling status (0 unhandled, 1 handled),
 * claim and creation times, fee and payment method.
 */
package com.elsatro.service.bean;

/**
 * 用户领取奖品列表
 */
public class UserPrizeBean extends BaseBean {

    public String id;
    public String userId;
    public String mobileNumber;

    public String realName;
    public String nickName;

    public String prizeInfoId;
    public String prizeDescription;

    public int status;//  0，未处理，1，已处理
    public String orderNum;//订单Id
    public long createTime;//创建时间
    public long getTime;  //领取时间
    public int fee;
    public int payFeeType;//  支付赏金方式：1，微信，2支付宝，3余额'，
}
