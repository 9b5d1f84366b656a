/*
 * Three counters from the server, added to BaseBean's reply fields.
 */
package com.elsatro.service.bean;

public class BusinessCountBean extends BaseBean {

    public int baseCount;//基础数量
    public int commodityCount;// 商品数量
    public int saleOrderCount; // 销售订单数量
}
