package com.elsatro.service.bean;

public class MoneyBean extends BaseBean {

//    fundBalance	余额  冻结部分不算 分记
//    freezedFundBalance	冻结余额  分
//    pointFundBalance	积分余额
//    cashCouponFundBalance
    public double freezedFundBalance;
    public double cashCouponFundBalance;
    public double pointFundBalance;
    /**
     * Per the note above, this excludes the frozen balance.
     */
    public double fundBalance;
}
