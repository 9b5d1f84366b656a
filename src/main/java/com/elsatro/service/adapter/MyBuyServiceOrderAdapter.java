/*
 * Binds each ServiceOrderBean to a purchased-order row. The row shows the shop title, an
 * unread-message marker, the commodity cover, name and unit price, the quantity, the total and
 * advance-payment amounts, and the status text from getStatus. That status string picks which
 * action buttons appear, and a fee of zero hides refund. Each bind makes one MyClickListener that
 * passes the tapped view, the bean and its position to the OnButtonClickListener set through
 * setButtonClickListener; with no listener set, taps do nothing.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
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

public class MyBuyServiceOrderAdapter extends HBSBaseAdapter<ServiceOrderBean> {


    /**
     * Read when a button is tapped, not when the row is bound, so setting or replacing it after
     * the list is shown still takes effect.
     */
    private OnButtonClickListener listener;
    public MyBuyServiceOrderAdapter(Context mContext, List<ServiceOrderBean> mList) {
        super(mContext, mList);
    }

    public void setButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled by the list, so every field below is written on every bind, including
        // the empty and hidden cases, to clear values left from another order.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_mybuyservice_order, null);
        }
        ImageView iv_message_tip = getViewById(convertView, R.id.iv_message_tip);
        TextView tv_shop_name = getViewById(convertView, R.id.tv_shop_name);
        TextView tv_status = getViewById(convertView, R.id.tv_status);
        ImageView iv_service_photo = getViewById(convertView, R.id.iv_service_photo);
        TextView tv_service_name = getViewById(convertView, R.id.tv_service_name);
        TextView tv_service_number = getViewById(convertView, R.id.tv_service_number);
        TextView tv_service_price = getViewById(convertView, R.id.tv_service_price);
        TextView tv_free_pay = getViewById(convertView, R.id.tv_free_pay);
        TextView tv_advance_pay = getViewById(convertView, R.id.tv_advance_pay);

        Button btn_pay = getViewById(convertView, R.id.btn_pay);
        Button btn_cancel = getViewById(convertView, R.id.btn_cancel);
        Button btn_deal = getViewById(convertView, R.id.btn_deal);
        Button btn_refund = getViewById(convertView, R.id.btn_refund);
        Button btn_ok = getViewById(convertView, R.id.btn_ok);
        Button btn_comment = getViewById(convertView, R.id.btn_comment);

        ServiceOrderBean bean = getItem(position);
        if(bean.shop != null){
            tv_shop_name.setText(bean.shop.title);
        }else{
            tv_shop_name.setText("");
        }

        // The marker shows only for an order with a non-empty msgId whose msgStatus is false; a
        // missing msgId or a true msgStatus hides it.
        if (!TextUtils.isEmpty(bean.msgId)) {
            if (bean.msgStatus) {
                iv_message_tip.setVisibility(View.GONE);
            } else {
                iv_message_tip.setVisibility(View.VISIBLE);
            }
        } else {
            iv_message_tip.setVisibility(View.GONE);
        }

        if(bean.commodity!= null){
            ImageUtil.displayImage(mContext, bean.commodity.cover, iv_service_photo);
            tv_service_name.setText(bean.commodity.title);

            // payFeeType 1: priced in points
            if (bean.payFeeType==1){
                tv_service_price.setText(bean.commodity.pointFee +"点");
            }else{
                tv_service_price.setText(bean.commodity.fee + "元");
            }
        }else{
            ImageUtil.displayImage(mContext, "", iv_service_photo);
            tv_service_name.setText("");
            tv_service_price.setText("");
        }
        // The unit of the total and advance lines follows payFeeType, like the unit price: for
        // example payFeeType 1 with fee 20 gives "合计 20点", and any other value gives "合计 20元".
        // When boolPayFor is false the advance line reads a fixed 0 instead of payForFee.
        if (bean.payFeeType==1){
            tv_free_pay.setText("合计 "+bean.fee+"点");
            if (bean.boolPayFor) {
                tv_advance_pay.setText("先行赔付金额 "+bean.payForFee+"点");
            }else{
                tv_advance_pay.setText("先行赔付金额 0点");
            }
        }else{
            tv_free_pay.setText("合计 "+bean.fee+"元");
            if (bean.boolPayFor) {
                tv_advance_pay.setText("先行赔付金额 "+bean.payForFee+"元");
            }else{
                tv_advance_pay.setText("先行赔付金额 0元");
            }
        }
        tv_status.setText(bean.getStatus());
        tv_service_number.setText("x"+bean.buyCount);
        // All six buttons are hidden first so the status branches below only turn on the ones they
        // want; without this a recycled row could keep buttons from an earlier status.
        btn_pay.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        btn_deal.setVisibility(View.GONE);
        btn_refund.setVisibility(View.GONE);
        btn_ok.setVisibility(View.GONE);
        btn_comment.setVisibility(View.GONE);

        // One listener per bind captures this row's bean and position, so a recycled button
        // reports the order it currently shows.
        MyClickListener myClickListener = new MyClickListener(bean, position);
        if (bean.getStatus().equals("已完成")) {
            // commentStatus 1 keeps the comment button hidden and 0 shows it styled as a submit
            // button; any other value leaves it hidden from the reset above.
            if (bean.commentStatus == 1) {
                btn_comment.setVisibility(View.GONE);
            } else if (bean.commentStatus == 0) {
                btn_comment.setVisibility(View.VISIBLE);
                btn_comment.setText("去评价");
                btn_comment.setGravity(Gravity.CENTER);
                btn_comment.setTextColor(Color.parseColor("#ffffff"));
                btn_comment.setBackgroundResource(R.drawable.btn_submit_bg);
                // Only the comment button gets its listener here; the other five get theirs after
                // the status check, whether they are visible or not.
                btn_comment.setOnClickListener(myClickListener);
            }
        } else if (bean.getStatus().equals("待付款")) {
            btn_pay.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
        } else if (bean.getStatus().equals("待处理")){
            btn_refund.setVisibility(View.VISIBLE);
            btn_deal.setVisibility(View.VISIBLE);
        } else if (bean.getStatus().equals("待确定")) {
            btn_ok.setVisibility(View.VISIBLE);
            btn_refund.setVisibility(View.VISIBLE);
        }
        // Runs after the status branches so it overrides them: a "待处理" or "待确定" order with fee 0
        // shows no refund button.
        if (bean.fee== 0){
            btn_refund.setVisibility(View.GONE);
        }

        btn_pay.setOnClickListener(myClickListener);
        btn_deal.setOnClickListener(myClickListener);
        btn_cancel.setOnClickListener(myClickListener);
        btn_ok.setOnClickListener(myClickListener);
        btn_refund.setOnClickListener(myClickListener);
        return convertView;
    }

    /**
     * Carries one row's order and position to the adapter's listener.
     */
    class MyClickListener implements View.OnClickListener {

        private ServiceOrderBean bean;
        private int position;

        MyClickListener(ServiceOrderBean bean, int position) {
            this.bean = bean;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onButtonClick(v, bean, position);
            }
        }
    }

    /**
     * Implemented by the screen to act on a row's button; v tells which button was tapped, since
     * all of them share one listener.
     */
    public interface OnButtonClickListener {
        void onButtonClick(View v, ServiceOrderBean bean, int position);
    }
}
