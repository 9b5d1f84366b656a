/*
 * Binds each ServiceOrderBean to an order row showing the creating user's nickname, the status,
 * the commodity cover, name, unit price and quantity, the total and advance-payment amounts, and
 * an unread-message marker. The status string from getStatus shows at most one of three action
 * buttons, and a fee of zero hides refund. Each bind makes one MyClickListener shared by the three
 * buttons, which passes the tapped view, bean and position to the OnButtonClickListener if one is
 * set.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.utils.ImageUtil;

import java.util.List;

public class OrderAdapter extends HBSBaseAdapter<ServiceOrderBean> {

    /**
     * Read at tap time, so it can be set after the adapter is attached; while it is null, taps are
     * ignored.
     */
    private OnButtonClickListener onButtonClickListener;
    public OrderAdapter(Context mContext, List<ServiceOrderBean> mList) {
        super(mContext, mList);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each bind below writes every text and visibility again.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.order_item, null);
        }
        ImageView iv_message_tip = getViewById(convertView, R.id.iv_message_tip);
        TextView tv_bussiness_name = getViewById(convertView, R.id.tv_bussiness_name);
        TextView tv_status = getViewById(convertView, R.id.tv_status);
        ImageView iv_service_photo = getViewById(convertView, R.id.iv_service_photo);
        TextView tv_service_name = getViewById(convertView, R.id.tv_service_name);
        TextView tv_service_number = getViewById(convertView, R.id.tv_service_number);
        TextView tv_service_price = getViewById(convertView, R.id.tv_service_price);
        TextView tv_free_pay = getViewById(convertView, R.id.tv_free_pay);
        TextView tv_advance_pay = getViewById(convertView, R.id.tv_advance_pay);

        Button btn_deal = getViewById(convertView, R.id.btn_deal);
        Button btn_ok = getViewById(convertView, R.id.btn_ok);
        Button btn_refund = getViewById(convertView, R.id.btn_refund);
        ServiceOrderBean bean = getItem(position);
        if(bean.createUser != null){
            tv_bussiness_name.setText(bean.createUser.nickName);
        }else{
            tv_bussiness_name.setText("");
        }
        tv_status.setText(bean.getStatus());
        ImageUtil.displayImage(mContext, bean.commodity.cover, iv_service_photo);
        tv_service_name.setText(bean.commodity.title);
        tv_service_number.setText("x"+bean.buyCount);

        // payFeeType 1: priced in points
        if (bean.payFeeType== 1){
            tv_service_price.setText(  bean.commodity.pointFee+"点");
            tv_free_pay.setText("合计 "+bean.fee+"点");
            if (bean.boolPayFor) {
                tv_advance_pay.setText("先行赔付金额 "+bean.payForFee+"点");
            }else{
                tv_advance_pay.setText("先行赔付金额 0点");
            }
        }else{
            tv_free_pay.setText("合计 "+bean.fee+"元");
            tv_service_price.setText( bean.commodity.fee+"元");
            if (bean.boolPayFor) {
                tv_advance_pay.setText("先行赔付金额 "+bean.payForFee+"元");
            }else{
                tv_advance_pay.setText("先行赔付金额 0元");
            }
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
        // All three buttons are hidden before the status check, so only the one matching the
        // current status ends up shown on a reused row.
        btn_deal.setVisibility(View.GONE);
        btn_ok.setVisibility(View.GONE);
        btn_refund.setVisibility(View.GONE);
        // "待处理" shows deal, "服务中" shows ok and "退款中" shows refund; any other status shows no
        // button.
        if (bean.getStatus().equals("待处理")) {
            btn_deal.setVisibility(View.VISIBLE);
        } else if (bean.getStatus().equals("服务中")) {
            btn_ok.setVisibility(View.VISIBLE);
        } else if (bean.getStatus().equals("退款中")) {
            btn_refund.setVisibility(View.VISIBLE);
        }

        // Checked last so it overrides the "退款中" case: an order with fee 0 shows no refund button.
        if (bean.fee == 0) {
            btn_refund.setVisibility(View.GONE);
        }

        // Created per bind so the buttons report the bean and position currently on this row.
        MyClickListener myClickListener = new MyClickListener(bean, position);
        btn_deal.setOnClickListener(myClickListener);
        btn_ok.setOnClickListener(myClickListener);
        btn_refund.setOnClickListener(myClickListener);
        return convertView;
    }

    class MyClickListener implements View.OnClickListener {

        private ServiceOrderBean bean;
        private int position;

        MyClickListener(ServiceOrderBean bean, int position) {
            this.bean = bean;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onButtonClickListener != null) {
                onButtonClickListener.onButtonClick(v, bean, position);
            }
        }
    }

    /**
     * Implemented by the screen; v tells which of the three buttons was tapped.
     */
    public interface OnButtonClickListener {
        void onButtonClick(View v, ServiceOrderBean bean, int position);
    }
}
