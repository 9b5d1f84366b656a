/*
 * Holds one page of coupon results in the public results list, alongside the BasePageBean fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.CouponBean;

import java.util.List;

public class CouponEntity extends BasePageBean {
    public List<CouponBean> results;
}
