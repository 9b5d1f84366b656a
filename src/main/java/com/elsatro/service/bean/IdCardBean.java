package com.elsatro.service.bean;

/**
 * 通联
 */
public class IdCardBean extends BaseBean {
    public String content; //身份证号
    public String index;//返回码
    public String desc;//对应index的描述文本
    /**
     * index is a String, so compare return codes with equals.
     */
    public String nId;

}
