package com.elsatro.service.bean;

public class IncomeBean extends BaseBean {
//    createTime	创建时间
//    targetUserRole	目标用户角色
//    userRole	用户角色
//    yearMonth	年月 "2016-12"格式
//    orderNum	订单号
//    id	订单id
//    payFeeType	支付类型
//    fee	金额
//    userId	用户id
//    targetUserId
//    description	描述


    public String id;
    public String userId;
    public String userRole;
    public double fee;//收入金额
    public int payFeeType;
    public long createTime;
    public String yearMonth;
    public String targetUserId;
    public String targetUserRole;
    public String description;
    public String orderNum;//订单号

    public String getRoleInfo() {
        String roleInfo = "";
        // Throws if userRole is null.
        if (userRole.equals("USER")) {//用户
            roleInfo = "用户";
        } else if (userRole.equals("MEMBER")) {
            roleInfo = "会员";
        } else if (userRole.equals("SELLER")) {//商家
            roleInfo = "商家";
        } else if (userRole.equals("AGENT")) {
            roleInfo = "高级商家";
        } else {
            roleInfo = "用户";
        }
        return roleInfo;
    }
}
