/*
 * Holds one page of follower results in the public results list, alongside the BasePageBean
 * fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.FollowBean;

import java.util.List;

/**
 * 类描述：粉丝实体
 */
public class FollowEntity extends BasePageBean {
    public List<FollowBean> results;
}
