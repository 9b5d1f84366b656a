/*
 * Holds two Serializable string flags about first entry into the app and into the service screen,
 * with KEY as a string constant. Both flags start null until set.
 */
package com.elsatro.service.bean.entity;

import java.io.Serializable;

/**
 * 安装类，存储缓存数据
 */
public class InstallEntity  implements Serializable{


    public static final String KEY="InstallEntity";
    private String isFirstInto;//是否第一次进入
    private String isFirstGuideService;//第一次进入服务界面

    public String getIsFirstGuideService() {
        return isFirstGuideService;
    }

    public void setIsFirstGuideService(String isFirstGuideService) {
        this.isFirstGuideService = isFirstGuideService;
    }

    public String getIsFirstInto() {
        return isFirstInto;
    }

    public void setIsFirstInto(String isFirstInto) {
        this.isFirstInto = isFirstInto;
    }


}
