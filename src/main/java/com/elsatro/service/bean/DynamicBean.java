/*
 * Feed item with a title, images and fees. getType turns flags 0, 1 and 2 into the labels 服务, 需求
 * and 服务标准, and any other flag into an empty string.
 */
package com.elsatro.service.bean;

import com.lzy.ninegrid.ImageInfo;

import java.util.List;

public class DynamicBean {

    public String id;
    public String nickName;//用户名字
    public long createTime;//创建时间
    public int flag;
    public String title;//标题 或者内容
    public List<ImageInfo> imageUrls;//多图列表
    public double pointFee;
    public double fee;
    public int payFeeType;

    public String getType() {
        if (flag == 0) {
            return "服务";
        }
        if (flag == 1) {
            return "需求";
        }
        if (flag == 2) {
            return "服务标准";
        }
        return "";
    }

}
