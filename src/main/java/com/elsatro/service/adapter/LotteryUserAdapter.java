/*
 * Binds each UserPrizeBean to a row of the winners list, showing the nickname, mobile number,
 * prize description and creation time. The row layout is inflated only when no reused view is
 * offered; otherwise the existing views are refilled in place.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.UserPrizeBean;
import com.elsatro.service.utils.DateUtil;

import java.util.List;

/**
 * @className: LotteryUserAdapter
 * @classDescription:中奖人员名单
 */

public class LotteryUserAdapter extends HBSBaseAdapter<UserPrizeBean>{

    public LotteryUserAdapter(Context mContext, List<UserPrizeBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.lottery_user_item, null);
        }
        UserPrizeBean userPrizeBean =mList.get(position);
        TextView tv_name=getViewById(convertView,R.id.tv_name);//姓名
        TextView tv_phone=getViewById(convertView,R.id.tv_phone);//电话
        TextView tv_prize=getViewById(convertView,R.id.tv_prize);//中奖
        TextView tv_time=getViewById(convertView,R.id.tv_time);//时间
        tv_name.setText(userPrizeBean.nickName);
        tv_phone.setText(userPrizeBean.mobileNumber);
        tv_prize.setText(userPrizeBean.prizeDescription);
        // The creation time is a long turned into text by the single-argument
        // DateUtil.longToString. Unlike the message adapters, no explicit pattern is passed here.
        tv_time.setText(DateUtil.longToString(userPrizeBean.createTime));
        return convertView;
    }
}
