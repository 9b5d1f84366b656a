/*
 * Profile of a user, plus static checks against the current user. Each static helper fetches the
 * UserBean cached under KEY through ACache for the given activity on every call, then tests its
 * id, role or nickName; none of them keeps state of its own. The role strings USER, MEMBER, SELLER
 * and AGENT drive isPermission, isSeller and getRoleInfo.
 */
package com.elsatro.service.bean;

import android.app.Activity;
import android.text.TextUtils;

import com.elsatro.service.bean.entity.UserDisplayBean;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.LogUtils;

public class UserBean extends BaseBean {


    public static final String KEY = "userBean";
    public final static String MEMBER = "MEMBER";
    public final static String USER = "USER";
    public final static String SELLER = "SELLER";
    public final static String AGENT = "AGENT";

    public String shopId; //用户 对应的商铺
    public String id = "";                    //    用户id
    public String avatar = "";              //    用户头像
    public int type;                            //    类型
    public String userId;                     //    用户编码
    public String role = "";     //       自我角色
    public String nickName = "";                  //       昵称

    public int gender;                       //    性别：0：未定义。 1：男，2：女。
    public String age;                        //    生日，格式：yyyy-mm-dd
    public int educate;                      //    学历
    public int profession;
    public String university;       //  大学   学院
    public String city;             //    城市
    public String roleName;

    public boolean initAvatar;
    /**
     * verify标识信息
     */
    public String mobileNumber;          //    手机号码
    public String shopMobileNumber;//公司电话号码
    public String realName;             //    真实姓名
    public String province;             //    省份
    public boolean isVerified;          //    已验证，true，已经，false 没
    public String idCardNumber;         //    身份证号码
    public int verifyStatus;                //   认证 验证状态
    public String liveAddress;          //    详细居住地址
    public String webchat;              //    微信号码
    public String otherMobileNumber;    //    备用手机号码


    public UserDisplayBean secret;


    //动态跳转进去，是否收藏
    public int isCollect;
    /**
     * A cached bean with an empty id counts as logged out, the same as no cached bean.
     */
    public static boolean isLogin(Activity activity) {
        UserBean userBean = (UserBean) ACache.get(activity).getAsObject(KEY);
        if ((userBean != null) && !TextUtils.isEmpty(userBean.id)) {
            return true;
        } else {
            return false;
        }
    }

    //判断是否对商品录入权限
    public static boolean isPermission(Activity activity) {
        // Only SELLER, MEMBER or AGENT pass; USER, an empty role or no cached user fails. The log
        // call below writes the cached bean's toString under the applog tag, or null when nothing
        // is cached.
        UserBean userBean = (UserBean) ACache.get(activity).getAsObject(KEY);
        LogUtils.info("applog","userBean=" + userBean);
        if ((userBean != null) && !TextUtils.isEmpty(userBean.role) &&
                (userBean.role.equals(SELLER) || userBean.role.equals(MEMBER) || userBean.role.equals(AGENT))) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * False when userid is empty or nothing is cached; otherwise true only if the cached id equals
     * userid.
     */
    public static boolean isSelf(Activity activity, String userid) {
        UserBean userBean = (UserBean) ACache.get(activity).getAsObject(KEY);
        if (!TextUtils.isEmpty(userid) && (userBean != null) && userBean.id.equals(userid)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNickName(Activity activity) {
        UserBean userBean = (UserBean) ACache.get(activity).getAsObject(KEY);
        if ((userBean != null) && !TextUtils.isEmpty(userBean.nickName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unknown roles fall back to 用户 (user); AGENT shows as 高级商家 (senior merchant).
     */
    public String getRoleInfo() {
        if (role.equals(USER)) {
            return "用户";
        } else if (role.equals(MEMBER)) {
            return "会员";
        } else if (role.equals(SELLER)) {
            return "商家";
        } else if(role.equals(AGENT)) {
            return "高级商家";
        } else {
            return "用户";
        }
    }

    /**
     * Returns the thumbnail form of the avatar by appending /thumb, so a/b.jpg becomes
     * a/b.jpg/thumb; an empty or null avatar gives an empty string.
     */
    public String getAvatar() {
        return TextUtils.isEmpty(avatar) ? "" :  avatar + "/thumb";
    }

    /**
     * Narrower than isPermission: MEMBER does not count here, only SELLER or AGENT.
     */
    public static boolean isSeller(Activity activity) {
        UserBean userBean = (UserBean) ACache.get(activity).getAsObject(KEY);
        if ((userBean != null) && !TextUtils.isEmpty(userBean.role) &&
                (userBean.role.equals(SELLER) || userBean.role.equals(AGENT))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaves out initAvatar, shopMobileNumber and verifyStatus; secret is printed through
     * UserDisplayBean's own toString.
     */
    @Override
    public String toString() {
        return "UserBean{" +
                "id='" + id + '\'' +
                ", avatar='" + avatar + '\'' +
                ", type=" + type +
                ", userId='" + userId + '\'' +
                ", role='" + role + '\'' +
                ", nickName='" + nickName + '\'' +
                ", gender=" + gender +
                ", age='" + age + '\'' +
                ", educate=" + educate +
                ", university='" + university + '\'' +
                ", profession=" + profession +
                ", city='" + city + '\'' +
                ", roleName='" + roleName + '\'' +
                ", shopId='" + shopId + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", realName='" + realName + '\'' +
                ", province='" + province + '\'' +
                ", isVerified=" + isVerified +
                ", idCardNumber='" + idCardNumber + '\'' +
                ", liveAddress='" + liveAddress + '\'' +
                ", webchat='" + webchat + '\'' +
                ", otherMobileNumber='" + otherMobileNumber + '\'' +
                ", secret=" + secret +
                ", isCollect=" + isCollect +
                '}';
    }
}
