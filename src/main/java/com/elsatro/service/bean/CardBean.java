/*
 * Bank card record from the server whose helpers build a masked card number and a readable
 * verification status from the raw fields.
 */
package com.elsatro.service.bean;

/**
 * 银行卡相关
 */
public class CardBean extends BaseBean {
    //	createTime	创建时间
//    verifyStatus	认证状态（VERIFYING：认证中，VALIDATION_FAILED认证失败，VALIDATION_PASSED 认证成功）
//    weights	权重
//    bank	银行
//    type	类型(DEBIT:银行卡储蓄卡，CREDIT:银行卡信用卡)
    public final static String KEY="cardBean";
    public String id;
    public long createTime;
    public String cardNumber;

    public int weights;
    public String bank = "";
    public String type = "";
    public String verifyStatus = "";
    public String getLastFourNum(){
        // Last four characters of the number; cardNumber must be non-null and at least four
        // characters long.
        return cardNumber.substring(cardNumber.length()-4);
    }
    public String getFristThreeNum(){
        // Returns the first four characters (substring 0 to 4), for example 1234 from 12345678.
        return cardNumber.substring(0,4);
    }

    /**
     * 获取当前的认证状态
     * @return
     */
    public String getVerifyStatus(){
        String currenStatus = "";
        // Maps the three known codes. VALIDATION_PASSED and any other value both give an empty
        // string.
        if(verifyStatus.equals("VERIFYING")){
            currenStatus = "验证中";
        }else if(verifyStatus.equals("VALIDATION_FAILED")){
            currenStatus = "验证失败";
        }else if(verifyStatus.equals("VALIDATION_PASSED")){
            currenStatus = "";
        }
        return currenStatus;
    }

    /**
     * 获取加密卡号
     * @return
     */
    public String getEncryptionCarNumber(){
        // For 1234567890123456 this yields 1234 **** **** 3456.
        StringBuilder sb = new StringBuilder();
        sb.append(getFristThreeNum());
        sb.append(" **** **** ");
        sb.append(getLastFourNum());
        return sb.toString();
    }

}
