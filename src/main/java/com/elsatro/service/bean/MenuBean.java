/*
 * Serializable menu row holding a title and a selected flag, both set by the constructor.
 */
package com.elsatro.service.bean;

import java.io.Serializable;

/**
 * 每个fragment左侧上面的列表固定头
 */
public class MenuBean implements Serializable {

    public MenuBean(String title,boolean isSelected){
        this.title=title;
        this.isSelected=isSelected;
    }
    public String title;
    /**
     * 是否被选中
     */
    public boolean isSelected;

}
