/*
 * Serializable banner record with an id, title, image and link fields, and a KEY constant string.
 */
package com.elsatro.service.bean;

import java.io.Serializable;

public class BannerBean implements Serializable {
    public final static String KEY = "bannerBean";
    public int id;
    public String title;
    public String imageUrl;
    public int imageId;
    public String url;
    public String advUrl;
    public String advJumpUrl;
    public int type;
}
