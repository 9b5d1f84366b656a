/*
 * Holds one page of user results in the public results list, alongside the BasePageBean fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.UserBean;

import java.util.List;

/**
 * 类描述：UserEntity
 */
public class UserEntity extends BasePageBean{

    public List<UserBean> results;
}
