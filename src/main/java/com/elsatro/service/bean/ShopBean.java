/*
 * Shop profile with contact, location, counters and tags, plus Marker and Bitmap slots for showing
 * the shop on an AMap 2D map; getDistance formats the distance field for display.
 */
package com.elsatro.service.bean;

import android.graphics.Bitmap;

import com.amap.api.maps2d.model.Marker;
import com.elsatro.service.utils.StringUtil;

import java.util.List;

public class ShopBean extends BaseBean {

    public Marker marker;
    public Bitmap bitmap;

    public static final String KEY = "shopBean";

    public boolean isCollect;

    public String nickName;
    public String shopId;

    public String title = "";
    public String desc = "";// 公司描述
    public String logo= ""; // 公司Logo
    public String bgUrl= ""; //公司封面
    public String id= ""; // 公司Id
    public String city;                        // 公司所在地
    public String address;             //公司地址

    public int gender;                          // 性别  1：男 2：女    公司信息没有

    public String webchat;                      //微信号
    public double latitude;                   // 当前经纬度
    public double longitude;


    public int isVerify;

    public String shopMobileNumber;                      //	手机号码
    public boolean mobileNumberStatus;

    public String recommendName;
    public String recommendDesc;


    public int viewCount;
    public int favoriteCount;
    public int salesCount;


    /**
     * createTime is an int here, unlike the long timestamps in the other beans.
     */
    public int createTime;                  // 创建时间


    public String createUserId;
    public String businessImg = "";
    public String avatar;//商铺logo
    public List<String> tags;//标签;
    public List<TagBean> tagsInfo;

    public String roleName;

    public String mobileNumber;

    public Integer recommendOrder;
    public double distance;


    public boolean showComment;
    public boolean showActive;
    public boolean showTag;

    /**
     * 用来显示距离
     */
    public String getDistance() {
        // Same rule as RequirementBean: distance in metres is truncated only for the test, so
        // 999.9 shows "999m" and 2500 shows saveDouble(2.5) + "km".
        long dis = (long)distance;
        if (dis >= 1000) {
            return StringUtil.saveDouble(distance / 1000) + "km";
        }else{
            return dis + "m";
        }
    }

}
