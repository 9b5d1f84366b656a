/*
 * A recommended user's basic details and role code; getRoleInfo turns the role code into a Chinese
 * label.
 */
package com.elsatro.service.bean;

public class RecommendBean extends BaseBean {

    public String id;
    public String name;
    public String role;
    public long createTime;
    public String title;
    public String mobileNumber;
    public String gender;

    /**
     * USER and any unknown role both give 用户 (user); a null role throws NullPointerException.
     */
    public String getRoleInfo(){
        if(role.equals("USER")){
            return "用户";
        }else if(role.equals("MEMBER")){
            return "会员";
        }else if(role.equals("SELLER")){
            return "商家";
        }else if(role.equals("AGENT")){
            return "高级商家";
        }else{
            return "用户";
        }
    }
}
