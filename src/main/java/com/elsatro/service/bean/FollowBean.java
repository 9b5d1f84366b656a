package com.elsatro.service.bean;

/**
 * Field meanings follow the note; refType is expected to be 1.
 */
public class FollowBean extends BaseBean {

    /**
     * createTime	创建时间
     * fee	金额  2为每月2元
     * userId	谁关注 我加的诚信联盟  谁关注的我
     * refType	关注类型必需是1 诚信联盟
     * refId	关注对象  outerId
     * title	诚信联盟名称  展示用
     * cover	头像
     * Id	order的id
     */

    public String userId;
    public long createTime;
    public String id;
    public String refId;
    public String title;
    public String cover;
    public int refType;
    public double fee;
}
