/*
 * Holds the login response fields, a Token string and a UserBean, and prints both through
 * toString.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.UserBean;

/**
 * 描述：登录实体
 */
public class LoginEntity extends BaseBean {

    public String Token;
    public UserBean user;

    @Override
    public String toString() {
        return "LoginEntity{" +
                "Token='" + Token + '\'' +
                ", user=" + user +
                '}';
    }
}
