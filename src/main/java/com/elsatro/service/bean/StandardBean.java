/*
 * Service standard with fee, tags, base steps and usage counts, plus selection state: mTagStrList
 * and mTagList hold the chosen tags, and mSelectPos holds the chosen row.
 */
package com.elsatro.service.bean;

import java.util.List;

public class StandardBean extends BaseBean {

    /**
     * KEY is not final, so unlike the other beans' keys it can be reassigned at runtime.
     */
    public static String KEY = "StandardBean";
    public String id;
    public String shopName;

    public String baseStep;

    public String shortName;
    public int type;
    public int usedCount;
    public String keyWords;

    public String orderStatus = "";
    public String orderId="";

    public String userId;
    public String userName;

    public String fullTagName;

    public String title;
    public String description;
    public double fee;
    public double orderFee;//订单金额

    public List<String> tags;
    public List<ItemBean> baseSteps;

    public List<String> stepIds;


    // 刷选出已经选中的tag(存放tagName)
    public List<String> mTagStrList;
    public List<TagBean> mTagList;

    public String city;
    /**
     * mSelectPos starts at -1, outside any list index.
     */
    public int mSelectPos = -1;

    public int salesCount;

    public String logo = "";

    public long createTime;


    public List<TagBean> tagsInfo;
    public List<Integer> tagIds;
    public int viewCount;
    public String avatar;
}
