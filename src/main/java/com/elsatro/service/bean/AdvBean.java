package com.elsatro.service.bean;

/**
 * Advertisement entry; advType decides how a tap is handled.
 */
public class AdvBean extends BaseBean {

    public String id;//广告id
    public int advType;//广告类型 0 可以直接展示跳转  1 显示，点击之后的跳转详情  2.跳转链接
    public String title;//展示title
    public String advUrl;//广告上打开的链接
    public int times;//时间

}
