package com.elsatro.service.bean;

/**
 * Counts default to zero when the server omits a field.
 */
public class CountBean extends BaseBean {

    public int buyerCount; //消息 在抢单中  正在服务 已成交 订单数
    public int sellerCount; // 在接单中 服务中 服务完成  交易成功 订单数
    public int requirementCount; // 在抢单中 数量
    public int messageCount; //未读消息
}
