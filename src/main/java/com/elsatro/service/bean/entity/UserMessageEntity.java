/*
 * Holds one page of the user's own message results in the public results list, alongside the
 * BasePageBean fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.UserMessageBean;

import java.util.List;

/**
 * 类描述：我的消息实体
 */
public class UserMessageEntity extends BasePageBean {
    public List<UserMessageBean> results;
}
