package com.elsatro.service.bean;

import java.util.List;

public class LotteryBean extends BaseBean {

//    roleLimit:可抽奖的用户角色限制
//    status	抽奖活动状态
//    title	抽奖活动标题
//    createTime	抽奖活动创建时间
//    ruleDesc	抽奖规则描述
//    endTime	抽奖活动的截至时间
//    icon	抽奖活动的图标url
//    prizeInfos	奖品列表
//    id	当前抽奖活动id
//    startTime	抽奖活动的开始时间
    public String title;
    public String id;
    public long createTime;
    public long endTime;
    public long startTime;
    public String icon;
    public int status;
    public int roleLimit;
    public String ruleDesc;
    /**
     * Stays null if the server sends no prizes.
     */
    public List<PrizeBean> prizeInfos;

}
