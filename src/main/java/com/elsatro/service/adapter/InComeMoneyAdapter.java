/*
 * Binds each IncomeBean to an income row showing its description, the role text from getRoleInfo,
 * and the fee.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.IncomeBean;

import java.util.List;

/**
 * @className: InComeMoneyAdapter
 * @classDescription:我的收入
 */
public class InComeMoneyAdapter extends HBSBaseAdapter<IncomeBean> {

    public InComeMoneyAdapter(Context mContext,List<IncomeBean> mList) {
        super(mContext,mList);
    }
    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=View.inflate(mContext, R.layout.item_chidren_income,null);
        }
        IncomeBean incomeBean=mList.get(position);
        TextView tv_name=getViewById(convertView,R.id.tv_name);//交易名称
        TextView tv_role=getViewById(convertView,R.id.tv_role);//交易角色
        TextView tv_money=getViewById(convertView,R.id.tv_money);//钱
        tv_name.setText(incomeBean.description);
        tv_role.setText(incomeBean.getRoleInfo());
        // Prefixing an empty string turns the fee into text. If the fee were passed as an int,
        // setText(int) would treat it as a string resource id instead of showing the number.
        tv_money.setText(""+incomeBean.fee);
        return convertView;
    }
}
