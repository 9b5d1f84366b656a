/*
 * Binds each RequirementBean, a paid question, to a row with its title, description, time text,
 * price, view and reply counts, status label, expired marker and unread-message marker. setType
 * picks the time text: 0 shows the time since creation, and any other value shows getExpireData.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class QuestionAndAnwerAdapter extends HBSBaseAdapter<RequirementBean> {

    /**
     * Read on every bind, so a change applies to rows drawn afterwards; the default is 0.
     */
    private int type = 0;
    public QuestionAndAnwerAdapter(Context mContext, List<RequirementBean> mList) {
        super(mContext, mList);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_anwer, null);
        }
        TextView tv_name = getViewById(convertView, R.id.tv_name);
        TextView tv_count_down = getViewById(convertView, R.id.tv_count_down);
        TextView tv_price = getViewById(convertView, R.id.tv_price);
        TextView tv_content = getViewById(convertView, R.id.tv_content);
        TextView tv_scan = getViewById(convertView, R.id.tv_scan);
        TextView tv_status = getViewById(convertView, R.id.tv_status);
        ImageView iv_status = getViewById(convertView, R.id.iv_status);
        ImageView iv_message_tip = getViewById(convertView, R.id.iv_message_tip);
        RequirementBean bean = mList.get(position);
        tv_name.setText(bean.createUser.nickName);
        if(type==0){
            // The current time in milliseconds is divided by 1000, so it reaches
            // DateUtil.getTimeElapse in seconds alongside createTime.
            tv_count_down.setText(DateUtil.getTimeElapse(bean.createTime, new Date().getTime()/1000));
        }else{
            tv_count_down.setText(bean.getExpireData());
        }
        // The marker is visible only when msgId is non-empty and msgStatus is false.
        if (!TextUtils.isEmpty(bean.msgId)) {
            if (bean.msgStatus) {
                iv_message_tip.setVisibility(View.GONE);
            } else {
                iv_message_tip.setVisibility(View.VISIBLE);
            }
        } else {
            iv_message_tip.setVisibility(View.GONE);
        }

        // payFeeType 1: priced in points
        if (bean.payFeeType==1){
            tv_price.setText(bean.fee +"点");
        }else{
            tv_price.setText(bean.fee + "元");
        }

        tv_name.setText(bean.title);
        tv_content.setText(bean.description);
        // For 120 views and 5 replies the line reads "120 浏览 · 5 回答 ·".
        tv_scan.setText(bean.viewCount+ " 浏览 · "+bean.replyCount+" 回答"+" ·");
        // Codes 1, 2 and 4 get a label; any other status, including 3, blanks the text so a reused
        // row loses its old label.
        switch (bean.status) {
            case 1:
                tv_status.setText("暂无满意答案");
                break;
            case 2:
                tv_status.setText("已采纳");
                break;
            case 4:
                tv_status.setText("无满意答案");
                break;
            default:
                tv_status.setText("");
                break;
        }
        // Shown only while the question is expired.
        if(bean.expired){
            iv_status.setVisibility(View.VISIBLE);
        }else{
            iv_status.setVisibility(View.GONE);
        }
        return convertView;
    }

}
