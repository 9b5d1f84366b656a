/*
 * Service or product listing sold by a shop: pricing, reward-point and compensation settings,
 * tags, counters, media and the StandardBean it is based on. getDistance formats the dis field for
 * display, and toString gives a one-line dump of most fields.
 */
package com.elsatro.service.bean;

import com.elsatro.service.utils.StringUtil;
import com.lzy.ninegrid.ImageInfo;

import java.util.List;

//标准与商品
public class ServiceBean extends BaseBean {

    public final static String KEY = "ServiceBean";

    public String id;
    public StandardBean baseinfo;

    public String code;
    public String userId;
    public String shopId; //商铺

    public String shopName; //商铺
    public String shopLogo = "";

    public String title;
    public double fee;

    public int imageCount;
    public String cover = "";
    public String svrCity;

    public String mobileNumber;
    public String nickName;

    public boolean isOnline; //true 在线，false 线下
    public int type;
    public int status;
    public double score;

    public List<String> tags;
    public List<Integer> tagIds;
    public List<TagBean> tagsInfo;

    public int salesCount;
    public int commentCount;
    public int messageCount;
    public int viewCount;//浏览量

    public int favCount;
    public int goodCount;
    public int badCount;
    public String favoriteRate;

    public boolean isRecommend;//是否推荐
    public boolean isVerify;

    public String videoUrl;
    public String description;// 描述

    public List<ItemBean> itemBeans;

    public List<ImageInfo> imgUrls;

    public long createTime;
    public boolean isCollect;

    public double pointFee;
    public boolean boolPayFor;//是否接受赔付
    public double userPayForFee;//赔付金

    public boolean isPointType;

    public long dis;
    public int shopIsVerify;

    /**
     * Picks a unit by the size of dis in metres and divides in float. For example, 25000000 gives
     * saveDouble(2.5) + "万km" (万 is ten thousand), 4200 gives saveDouble(4.2) + "km", and 850
     * gives "850m". The first branch starts at 10,000,000 m, which is exactly 1万km.
     */
    public String getDistance(){
        if (dis >= 10000000) {
            return StringUtil.saveDouble(dis / 10000f / 1000f) + "万km";
        }else if (dis >= 1000) {
            return StringUtil.saveDouble(dis / 1000f) + "km";
        }else{
            return dis + "m";
        }
    }


    /**
     * Leaves out shopLogo, videoUrl, tagsInfo, pointFee, boolPayFor, userPayForFee, isPointType
     * and dis, among others, so their values never appear in this string.
     */
    @Override
    public String toString() {
        return "ServiceBean{" +
                "id='" + id + '\'' +
                ", code='" + code + '\'' +
                ", userId='" + userId + '\'' +
                ", shopId='" + shopId + '\'' +
                ", shopName='" + shopName + '\'' +
                ", title='" + title + '\'' +
                ", fee=" + fee +
                ", imageCount=" + imageCount +
                ", cover='" + cover + '\'' +
                ", svrCity='" + svrCity + '\'' +
                ", isOnline=" + isOnline +
                ", type=" + type +
                ", status=" + status +
                ", score=" + score +
                ", tags=" + tags +
                ", tagIds=" + tagIds +
                ", salesCount=" + salesCount +
                ", commentCount=" + commentCount +
                ", messageCount=" + messageCount +
                ", viewCount=" + viewCount +
                ", favCount=" + favCount +
                ", isRecommend=" + isRecommend +
                ", isVerify=" + isVerify +
                ", description='" + description + '\'' +
                ", nickName='" + nickName + '\'' +
                ", imgUrls=" + imgUrls +
                ", createTime=" + createTime +
                ", isCollect=" + isCollect +
                ", itemBeans=" + itemBeans +
                ", baseinfo=" + baseinfo +
                '}';
    }
}
