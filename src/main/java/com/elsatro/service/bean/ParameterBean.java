/*
 * Search-filter state: city, tags, keywords and the online choice, plus time and fee ranges and
 * the selected index in each of four pickers.
 */
package com.elsatro.service.bean;

import java.io.Serializable;

public class ParameterBean implements Serializable {

    public static final String KEY = "ParameterBean";

    public String city = "";
    public String tags = "";
    public String keyWords = "";
    public String onLineState = "";

    /**
     * true，只有在线，false，都显示
     */
    public boolean onlineAllow = false;

    public String time_limit;
    public String fee_range;

    public String flag = "";

    /**
     * Each picker index starts at -1, outside any list index, so no item counts as picked until
     * one is set.
     */
    public int mTimePostion = -1;
    public int mFreePostion = -1;
    public int mAreaPostion = -1;
    public int mTagPostion = -1;
}
