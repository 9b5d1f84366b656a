/*
 * One cash-flow entry: amount, resulting balance, kind, and the order or object it refers to.
 */
package com.elsatro.service.bean;

/**
 * 现金流水
 */
public class TransactionBean extends BaseBean {

    public String id;      //--- 流水id
    public double balance;   //--- 余额
    public double amount;  //--- 金额
    public String description; //--- 描述
    public String type; // --- TIP 无,订单,支出
    public String refId;       //--- refType 对应id
    public String ext;
    public String orderNum;
    public int refType;
    public long createTime;

    /**
     * Starts description as an empty string rather than null.
     */
    public TransactionBean() {
        this.description = "";
    }
}
