/*
 * Holds one application for a role (member, agent or seller), with the applicant's personal, ID
 * and bank-card details, uploaded image URLs, timestamps and a review-workflow status code. The
 * status field carries one of the upper-case code constants. getOrderStatus turns that code into a
 * Chinese display label, and the static getStatus turns a Chinese filter label back into a code,
 * so filters and list rows meet at the same constants. getRole does the same kind of label lookup
 * for applyRole. Every lookup calls equals on the field or argument, so a null value there throws
 * NullPointerException.
 */
package com.elsatro.service.bean;

public class OrderBean extends BaseBean{

    public boolean verifyStatus;
    /**
     * SECTION and ITEM are integer view-type tags (1 and 0), the same values RequirementBean
     * defines.
     */
    public static final int SECTION = 1;
    public static final int ITEM = 0;
    public static final String REQUEST_FAILED = "REQUEST_FAILED";
    public static final String ORDER_ABANDON = "ORDER_ABANDON";
    public static final String KEY = "orderBean";
    public static final String STATUS_KEY = "";

    public static final String STEP1_MODIFY_INFO = "STEP1_MODIFY_INFO";
    public static final String OFFLINE_CHECK_TICKET_CREATED = "OFFLINE_CHECK_TICKET_CREATED";
    public static final String OFFLINE_CHECK_TICKET_DIE = "OFFLINE_CHECK_TICKET_DIE";

    /**
     * 待接单
     */
    public static final String OFFLINE_CHECK_TICKET_UNPICKED = "OFFLINE_CHECK_TICKET_UNPICKED";

    /**
     * 待处理
     */
    public static final String OFFLINE_CHECK_TICKET_PICKED = "OFFLINE_CHECK_TICKET_PICKED";

    /**
     * 一审审核
     */
    public static final String MANAGER_1ST_CHECKED = "MANAGER_1ST_CHECKED";

    /**
     * 二审审核
     */
    public static final String MANAGER_2ND_CHECKED = "MANAGER_2ND_CHECKED";

    /**
     * 问题单
     */
    public static final String OFFLINE_CHECK_REFUSED = "OFFLINE_CHECK_REFUSED";

    /**
     * 待支付
     */
    public static final String UNPAID = "UNPAID";
    /**
     * 会员支付
     */
    public static final String PAID = "PAID";

    /**
     * 已完成
     */
    public static final String REQUEST_FINISHED="REQUEST_FINISHED";

    public static final String OFFLINE_CHECK_INFO_FILLED = "OFFLINE_CHECK_INFO_FILLED";
    public static final String OFFLINE_CHECK_APPROVED = "OFFLINE_CHECK_APPROVED";

    public long assignTime;
    public long createTime;
    public String comment = "";
    public String mobileNumber = "";
    public boolean isPassive = true;
    public String assignUser = "";
    public String imageUrls = "";


    /**
     * 订单号
     */
    public String orderNum;

    /**
     * 状态
     */
    public String status = "";

    public String id = "";
    public String applyRole = "";

    //    applyRole	用户身份		MEMBER ： 会员
//    AGENT ： 代理商
//    SELLER : 商家
    public String realName ="";//	姓名
    public String applyUserGender ="";//	性别
    public String applyUserPhone = ""; //		申请人手机号码
    public String idNumber ="";//	身份证号
    public String idAddress ="";//	身份证地址
    public String liveAddress ="";//	居住地址
    public String bankCardNumber ="";//	银行卡号
    public String cardBank ="";//	卡的发行行
    public String recommentSource ="";//	推荐来源
    public String recommentPhone ="";//	推荐人手机号码
    public String handleIdImageUrl ="";//	手持身份证照片地址
    public String groupImageUrl ="";//	群组图


    public String city = "";

    public int changViewType;
    public long recvTime;

    public int type;
    public long commitTime;
    public String email;
    public String otherBankMobileNumber;
    public long finishTime;

    public boolean isCheck = false;

    /**
     * Maps a Chinese filter label to a status code: 待接单 (awaiting pickup) becomes
     * OFFLINE_CHECK_TICKET_UNPICKED, 待处理 (pending) becomes OFFLINE_CHECK_TICKET_PICKED, 已提交
     * (submitted) becomes OFFLINE_CHECK_APPROVED, 已通过 (passed) becomes REQUEST_FINISHED, and 问题单
     * (problem ticket) becomes OFFLINE_CHECK_REFUSED; any other label gives an empty string. It is
     * not the exact inverse of getOrderStatus: 已通过 gives REQUEST_FINISHED here, but getOrderStatus
     * shows REQUEST_FINISHED as 已完成 and shows MANAGER_2ND_CHECKED as 已通过.
     */
    public static String getStatus(String status){
        if(status.equals("待接单")){
            return OFFLINE_CHECK_TICKET_UNPICKED;
        }else if(status.equals("待处理")){
            return OFFLINE_CHECK_TICKET_PICKED;
        }else if(status.equals("已提交")){
            return OFFLINE_CHECK_APPROVED;
        }else if(status.equals("已通过")){
            return REQUEST_FINISHED;
        }else if(status.equals("问题单")){
            return OFFLINE_CHECK_REFUSED;
        }else{
            return "";
        }
    }
    /**
     * Several codes share one label: MANAGER_1ST_CHECKED, OFFLINE_CHECK_INFO_FILLED and
     * OFFLINE_CHECK_APPROVED all show 审核中 (under review). Codes with no branch here, such as
     * STEP1_MODIFY_INFO, ORDER_ABANDON and the ticket CREATED and DIE codes, fall through to an
     * empty string.
     */
    public String getOrderStatus() {
        if (status.equals(OFFLINE_CHECK_TICKET_UNPICKED)) {
            return "待接单";
        } else if (status.equals(OFFLINE_CHECK_TICKET_PICKED)) {
            return "待处理";
        } else if (status.equals(MANAGER_1ST_CHECKED)) {
            return "审核中";
        } else if (status.equals(MANAGER_2ND_CHECKED)) {
            return "已通过";
        } else if (status.equals(OFFLINE_CHECK_REFUSED)) {
            return "问题单";
        } else if (status.equals(UNPAID)) {
            return "未支付";
        } else if (status.equals(PAID)) {
            return "已支付";
        } else if (status.equals(REQUEST_FAILED)) {
            return "未通过";
        } else if (status.equals(REQUEST_FINISHED)) {
            return "已完成";
        } else if (status.equals(OFFLINE_CHECK_INFO_FILLED) || status.equals(OFFLINE_CHECK_APPROVED)) {
            return "审核中";
        }
        else {
            return "";
        }
    }

    /**
     * Maps MEMBER to 会员, SELLER to 商家 and AGENT to 高级商家 (senior merchant). Any other value, USER
     * included, gives an empty string rather than the 用户 fallback that RecommendBean and UserBean
     * use.
     */
    public String getRole() {
        if (applyRole.equals("MEMBER")) {
            return "会员";
        } else if (applyRole.equals("SELLER")) {
            return "商家";
        }else if(applyRole.equals("AGENT")){
            return "高级商家";
        }else {
            return "";
        }
    }
}
