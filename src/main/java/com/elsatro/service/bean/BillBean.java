/*
 * One bill record with amount, type, summary and bill and order ids, on top of BaseBean's reply
 * fields. toString lists these five fields but not the inherited message, code or data.
 */
package com.elsatro.service.bean;

/**
 * 账单
 */
public class BillBean extends BaseBean {
    public float bill_fee;//订单金额
    public String bill_type;//订单类型
    public String order_summary; //订单描述
    public String bill_id;//账单id
    public String order_id;//订单id
    @Override
    public String toString() {
        return "BillBean{" +
                "bill_fee=" + bill_fee +
                ", bill_type='" + bill_type + '\'' +
                ", order_summary='" + order_summary + '\'' +
                ", bill_id='" + bill_id + '\'' +
                ", order_id='" + order_id + '\'' +
                '}';
    }
}
