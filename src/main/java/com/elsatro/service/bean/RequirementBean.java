/*
 * Describes one posted requirement (online, offline or Q&A, per the type constants) with its
 * author, images, fee, location and counters, and derives display text from those fields.
 * createTime is in seconds: getTimeElapse compares it with the current time divided by 1000, and
 * getExpirelong multiplies it by 1000. expireTime is either 1d, 3d, 7d or a whole number of hours,
 * and getExpireData and getExpirelong decode it with the same branches. isLouzhu compares the
 * author with the user cached under UserBean.KEY.
 */
package com.elsatro.service.bean;

import android.app.Activity;

import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.StringUtil;
import com.lzy.ninegrid.ImageInfo;

import java.util.List;

/**
 * 需求 字段
 */
public class RequirementBean extends BaseBean {

    public static final int SECTION = 1;

    public static final int ITEM = 0;

    public static final String KEY = "RequirementBean";
    public static final String REQ_OFFLINE = "REQ_OFFLINE";
    public static final String REQ_ONLINE = "REQ_ONLINE";
    public static final String ANSWER = "ANSWER";

    public int viewtype = ITEM;

    public int imageCount;

    public List<ImageInfo> imageUrls;

    public String type;// REQ_ONLINE （在线） | REQ_OFFLINE（离线） | ANSWER（问答）
    public UserBean createUser;
    public String code;

    public String title;  // 问答标题

    public String description;

    public String tags;

    public double latitude;
    public double longitude;
    public String city;    //地址
    public boolean onlineAllow;

    public String id;
    public String applyUser;
    public long createTime;
    public boolean expired; //有效期外 : true, 在有效期内:false

    public int replyCount;//回复数量
    public String msgId;//会话Id
    public boolean msgStatus;//是否读取信息
    public String fee;//需求费
    public String pointFee;
    public String expireTime;
    public int favoriteCount;
    public boolean isCollect;//是否收藏
    public int payFeeType;
    public boolean applied;
    public int status;
    public int answerCount;

    public int viewCount;
    public int praiseCount;

    public float distance;


    public String getTimeElapse(){
        return DateUtil.getTimeElapse(createTime, System.currentTimeMillis()/1000);
    }

    /**
     * distance is in metres and is truncated to a long only for the test. For example, 1534.7
     * gives saveDouble(1.5347) + "km", and 999.9 gives "999m".
     */
    public String getDistance() {
        long dis = (long)distance;
        if (dis >= 1000) {
            return StringUtil.saveDouble(distance / 1000) + "km";
        }else{
            return dis + "m";
        }
    }

    /**
     * True only when a user is cached for this activity, createUser is set, and both have the same
     * id; false when either one is missing.
     */
    public boolean isLouzhu(Activity activity){
        UserBean userBean = (UserBean) ACache.get(activity).getAsObject(UserBean.KEY);
        if((null != userBean) && (null != createUser) && (userBean.id.equals(createUser.id))){
            return true;
        }else{
            return false;
        }
    }

    // expireTime: '1d', '3d', '7d' 或小时数
    public String getExpireData(){
        String data = "";
        if (expireTime.equals("1d")) {
            data = DateUtil.endTime(createTime, 1, "yyyy-MM-dd HH:mm");
        } else if (expireTime.equals("3d")) {
            data = DateUtil.endTime(createTime, 3, "yyyy-MM-dd HH:mm");
        } else if (expireTime.equals("7d")) {
            data = DateUtil.endTime(createTime, 7, "yyyy-MM-dd HH:mm");
        } else {
            // Any other expireTime is read as hours and added as seconds; for example, "12" gives
            // createTime + 43200. A non-numeric value throws NumberFormatException.
            data = DateUtil.endTime(createTime + (Integer.parseInt(expireTime) * 3600), "yyyy-MM-dd HH:mm");
        }
        return data;
    }

    // 剩余有效时间（毫秒）
    public long getExpirelong(){
        // Remaining time is the period in ms minus the time elapsed since createTime. For example,
        // a 1d requirement created two hours ago gives 86400000 - 7200000 = 79200000; the value
        // turns negative once the period has passed.
        long exp = 0;
        if (expireTime.equals("1d")) {
            exp = (24 * 3600 * 1000) - (System.currentTimeMillis()  - (createTime * 1000));
        } else if (expireTime.equals("3d")) {
            exp = (3 * 24 * 3600 * 1000) - (System.currentTimeMillis()  - (createTime * 1000));
        } else if (expireTime.equals("7d")) {
            exp = (7 * 24 * 3600 * 1000) - (System.currentTimeMillis()  - (createTime * 1000));
        } else {
            // The 3600L literal makes the hours product long arithmetic before the elapsed time is
            // subtracted.
            exp = (Integer.parseInt(expireTime) * 3600L * 1000) - (System.currentTimeMillis()  - (createTime * 1000));
        }
        return exp;
    }
}
