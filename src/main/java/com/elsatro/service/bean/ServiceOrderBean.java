/*
 * One purchase order for a ServiceBean item: buyer, shop, amounts, reward and compensation
 * settings, refund window and chat link, plus a lower-case status code. getStatus turns that code
 * into a Chinese label for display. The static getOrderStatus turns a Chinese tab label back into
 * a code, so both must use the same code strings. BUYER and SELLER are role values that go with
 * the ORDER_ROLE_KEY name.
 */
package com.elsatro.service.bean;

public class ServiceOrderBean extends BaseBean {

    public static final String KEY = "ServiceOrderBean";
    public static final String BUYER = "buyer";
    public static final String SELLER = "seller";
    public static final String ORDER_ROLE_KEY = "order_role";


    //status 相关标识
    public static final String GOODS = "GOODS";//商品
    public static final String SHOP = "SHOP";
    public static final String REFUND = "REFUND";
    public static final String PAYFOR = "PAYFOR";//赔付支付
    public String id;
    public String orderNum;


    public String refType ; //---订单标志
    public String refId ;

    public String status = ""; //	订单状态	String

    public ShopBean shop;
    public String title; //	标题	String

    public int commentStatus;


    public UserBean createUser;


    public String description; //	描述	String

    public String userId; //	下单人userId	String


    public double pointFee; //  发布赏金 ,Double
    public int payFeeType; //    支付赏金方式：1，微信，2支付宝，3余额'，

    public boolean isPointType;//true，赏金类商品，false，不是


    public boolean boolPayFor;//是否接受赔付
    public double payForFee;//赔付金
    public double couponFee;


    public int buyCount;//	购买数量	Integer
    public double fee; //	金额	double
    public long createTime; //	下单时间	long
        public ServiceBean commodity;




    public int boolRefund;//----订单退款状态
    public long refundBeginTime;//----需要退款时间区间---开始时间
    public long refundEndTime;//----需要退款时间区间---结束时间
    public double applyRefundFee;//----已经申请的退款金

    public double refundFee;//----退款金额


    public String msgId; //	消息id	String
    public boolean msgStatus; //	消息状态	Boolean

    public ServiceBean mServiceBean;
    public StandardBean mStandardBean;
    public long payTime;

    /**
     * Maps a tab label to the code held in status: 待付款 gives pending_pay, 待处理 gives pending, 服务中
     * gives in_service, 待确定 gives unconfirmed, 已完成 gives completed, and 退款 gives refund. Anything
     * else, including the labels for canceled or refunded orders, gives an empty string. A null
     * argument throws NullPointerException.
     */
    public static String getOrderStatus(String status) {
        if (status.equals("待付款")) {
            return "pending_pay";
        } else if (status.equals("待处理")) {
            return "pending";
        } else if (status.equals("待处理")) {
            return "pending";
        } else if (status.equals("服务中")) {
            return "in_service";
        } else if (status.equals("待确定")) {
            return "unconfirmed";
        } else if (status.equals("已完成")) {
            return "completed";
        } else if (status.equals("退款")) {
            return "refund";
        }
        else {
            return "";
        }
    }

    /**
     * Covers more codes than getOrderStatus maps back. canceled (已取消), in_refund (退款中), refunded
     * (已退款), payfor_check (赔付审核中) and payfor_ing (先行赔付中) have labels here but no reverse mapping.
     * An unknown code gives an empty string.
     */
    public String getStatus() {
        if (status.equals("canceled")) {
            return "已取消";
        } else if (status.equals("pending_pay")) {
            return "待付款";
        } else if (status.equals("pending")) {
            return "待处理";
        } else if (status.equals("in_service")) {
            return "服务中";
        } else if (status.equals("unconfirmed")) {
            return "待确定";
        } else if (status.equals("completed")) {
            return "已完成";
        } else if (status.equals("refund")) {
            return "退款";
        }else if (status.equals("in_refund")) {
            return "退款中";
        } else if (status.equals("refunded")) {
            return "已退款";
        }else if (status.equals("payfor_check")) {
            return "赔付审核中";
        }else if (status.equals("payfor_ing")) {
            return "先行赔付中";
        }else {
            return "";
        }
    }

    /**
     * Prints every instance field except payFeeType and couponFee. Nested objects are printed
     * through their own toString, which for commodity and mServiceBean is ServiceBean's field
     * dump.
     */
    @Override
    public String toString() {
        return "ServiceOrderBean{" +
                "id='" + id + '\'' +
                ", shop=" + shop +
                ", orderNum='" + orderNum + '\'' +
                ", status='" + status + '\'' +
                ", commodity=" + commodity +
                ", buyCount=" + buyCount +
                ", fee=" + fee +
                ", createTime=" + createTime +
                ", commentStatus=" + commentStatus +
                ", createUser=" + createUser +
                ", refType='" + refType + '\'' +
                ", refId='" + refId + '\'' +
                ", userId='" + userId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", payTime=" + payTime +
                ", boolRefund=" + boolRefund +
                ", refundBeginTime=" + refundBeginTime +
                ", refundEndTime=" + refundEndTime +
                ", applyRefundFee=" + applyRefundFee +
                ", refundFee=" + refundFee +
                ", msgId='" + msgId + '\'' +
                ", msgStatus=" + msgStatus +
                ", mServiceBean=" + mServiceBean +
                ", mStandardBean=" + mStandardBean +
                ", isPointType=" + isPointType +
                ", pointFee=" + pointFee +
                ", boolPayFor=" + boolPayFor +
                ", payForFee=" + payForFee +
                '}';
    }
}
