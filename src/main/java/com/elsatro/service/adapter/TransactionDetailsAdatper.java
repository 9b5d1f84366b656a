/*
 * Renders TransactionBean entries: the order number after a fixed label, the signed amount, the
 * type text from ext, and the creation time formatted to the minute.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.TransactionBean;
import com.elsatro.service.utils.DateUtil;

import java.util.List;

public class TransactionDetailsAdatper extends HBSBaseAdapter<TransactionBean> {
    public TransactionDetailsAdatper(Context mContext, List<TransactionBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_transaction_detail_item, null);
        }
        TransactionBean bean = mList.get(position);
        final TextView tv_price = getViewById(convertView, R.id.tv_price);
        TextView tv_type = getViewById(convertView,R.id.tv_type);
        TextView tv_number = getViewById(convertView,R.id.tv_number);
        TextView tv_time = getViewById(convertView,R.id.tv_time);


        tv_number.setText("交易单号:"+bean.orderNum);
        // Only positive amounts get an explicit plus sign and black text; 5.0 shows "+5.0", while
        // -3.0 and 0.0 show as is in red.
        tv_price.setText(bean.amount > 0f ? "+"+bean.amount:(""+bean.amount));
        tv_price.setTextColor(bean.amount > 0f ? mContext.getResources().getColor(R.color.color_black) : mContext.getResources().getColor(R.color.color_red));
        tv_type.setText(bean.ext);
        // The pattern yields year-month-day hour:minute, with hours on the 24-hour clock.
        tv_time.setText(DateUtil.longToString(bean.createTime, "yyyy-MM-dd HH:mm"));
        return convertView;
    }
}
