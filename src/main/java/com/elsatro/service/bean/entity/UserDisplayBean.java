/*
 * Holds ten Serializable boolean flags, one for each user profile item, saying whether that item
 * is shown. Each flag defaults to false until it is assigned.
 */
package com.elsatro.service.bean.entity;

import java.io.Serializable;

/**
 * 类描述：用户信息各项是否显示
 */
public class UserDisplayBean implements Serializable {
    public boolean webchatStatus;            //微信号
    public boolean realNameStatus;           //真名
    public boolean ageStatus;                //年龄
    public boolean universityStatus;         //大学
    public boolean cityStatus;               //城市
    public boolean professionStatus;         //职业
    public boolean liveAddressStatus;        //常驻地
    public boolean mobileNumberStatus;       //手机号码
    public boolean otherMobileNumberStatus;  //另一手机号码
    public boolean educateStatus;            //学历
}
