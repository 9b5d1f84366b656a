/*
 * Map point pairing a marker with its bitmap, image url, coordinates and distance.
 */
package com.elsatro.service.bean;

import android.graphics.Bitmap;

import com.amap.api.maps2d.model.Marker;

public class MapBean {
    public Marker marker;//绘制在哪个图层上
    public Bitmap bitmap;//图
    public String imgUrl;//图片地址
    public double latitude;
    public double longitude;
    public double distance;
}
