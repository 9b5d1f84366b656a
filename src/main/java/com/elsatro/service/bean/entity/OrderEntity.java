/*
 * Holds one page of order results in the public results list, alongside the BasePageBean fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.OrderBean;

import java.util.List;

/**
 * 类描述：订单
 */
public class OrderEntity extends BasePageBean{
    public List<OrderBean> results;
}
