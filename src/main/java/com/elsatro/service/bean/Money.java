/*
 * One month's income list, the month string and its total.
 */
package com.elsatro.service.bean;

import java.util.List;

public class Money extends BaseBean {


    public List<IncomeBean> incomes;//收入明细列表
    public String yearMonth;//年月 "2016-12"格式
    public double totalCount;//当前月收入总计
}
