/*
 * Keeps shared configuration state in one Serializable object: tag lists, item beans, coordinates,
 * a message count, the AMap location and the city name. Each setter stores the reference it is
 * given, so a caller that later changes a passed list also changes what the getters return.
 * Coordinates, location and city are set independently; no method derives one from another. KEY
 * and CACHECITY are string constants that nothing in this class reads.
 */
package com.elsatro.service.bean.entity;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.bean.TagBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：配置信息实体
 */
public class ConfigEntity implements Serializable {
    public static final String KEY = "ConfigEntity";
    public static final String CACHECITY = "CACHECITY";
    /**
     * The four list fields start as empty ArrayLists, so their getters return a non-null list
     * until a setter is passed null.
     */
    private List<String> hotsTags = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    private List<TagBean> allTags = new ArrayList<>();
    private List<ItemBean> itemBeans = new ArrayList<>();
    private double latitude, longitude;
    private int weMessageCount;
    private AMapLocation aMapLocation;
    private String city;

    public int getWeMessageCount() {
        return weMessageCount;
    }

    public void setWeMessageCount(int weMessageCount) {
        this.weMessageCount = weMessageCount;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTags(List<String> tag) {
        this.tags = tag;
    }

    public void setAllTags(List<TagBean> tags) {
        this.allTags = tags;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Only the location object is stored here; latitude, longitude and city keep their values
     * until their own setters run.
     */
    public void setLocation(AMapLocation location) {
        this.aMapLocation = location;
    }

    /**
     * A null or empty city is reported as "定位失败" instead, so callers always get displayable text;
     * for example, after setCity("") this returns that fallback.
     */
    public String getCity() {
        return TextUtils.isEmpty(city) ? "定位失败" : city;
    }

    public void setHotsTags(List<String> hotsTags) {
        this.hotsTags = hotsTags;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<TagBean> getAllTags() {
        return allTags;
    }

    public List<String> getHotsTags() {
        return hotsTags;
    }

    public List<ItemBean> getItemBeans() {
        return itemBeans;
    }

    public void setItemBeans(List<ItemBean> itemBeans) {
        this.itemBeans = itemBeans;
    }

    public AMapLocation getLocation() {
        return aMapLocation;
    }
}
