package com.elsatro.service.bean;

/**
 * 分页
 */
public class BasePageBean  extends BaseBean{
//    next	下一页页号，若值为null说明没有下一页
//    page	当前页号 1开始
//    count	结果总数


    public Integer page;
    /**
     * Boxed so that null can mean there is no next page.
     */
    public Integer next;
    public int count;



    /**
     * incomeMoney:余额，用于接口发送每月收入
     */
    public double incomeMoney;

}
