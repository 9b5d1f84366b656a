/*
 * Holds one page of prize results in the public results list, alongside the BasePageBean fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.UserPrizeBean;

import java.util.List;

/**
 * 类描述：奖品列表
 */
public class UserPrizeEntity extends BasePageBean {
    public List<UserPrizeBean> results;
}
