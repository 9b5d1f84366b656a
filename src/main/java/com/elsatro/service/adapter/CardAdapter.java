/*
 * Lists bank cards from CardBean. Each row gets a background that cycles through three drawables
 * by position, plus the last four card digits, the bank name, the card type and an optional
 * verification label.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.CardBean;
import com.elsatro.service.widget.LetterSpacingTextView;

import java.util.List;

public class CardAdapter extends HBSBaseAdapter<CardBean> {

    public CardAdapter(Context mContext, List<CardBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) convertView = mInflater.inflate(R.layout.item_card,null);
        LinearLayout layout = getViewById(convertView,R.id.layout_item_bg);
        TextView tv_bank_name = getViewById(convertView,R.id.tv_bank_name);
        TextView tv_card_type = getViewById(convertView,R.id.tv_card_type);
        TextView tv_card_num = getViewById(convertView,R.id.tv_card_num);
        TextView tv_verify_state = getViewById(convertView,R.id.tv_verify_state);
        LetterSpacingTextView tv_card_num_none = getViewById(convertView,R.id.tv_card_num_none);

        getColorBg(layout,position);
        CardBean bean = mList.get(position);
        tv_card_num.setText(bean.getLastFourNum());
        tv_bank_name.setText(bean.bank);
        tv_card_type.setText(bean.type);

        // An empty status hides the label. Setting visibility in both branches stops a recycled
        // row from showing a stale label. A null status throws, since equals is called on it.
        String status = bean.getVerifyStatus();
        if(!status.equals("")) {
            tv_verify_state.setText(status);
            tv_verify_state.setVisibility(View.VISIBLE);
        }else tv_verify_state.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Picks the background from position % 3: positions 0, 3, 6 get the blue-named drawable, 1, 4,
     * 7 the red one, and 2, 5, 8 the yellow one. A non-negative position always yields 0 to 2, so
     * every row gets one.
     */
    private void getColorBg(LinearLayout layout, int position){
        switch (position%3) {
            case 0:
                layout.setBackgroundResource(R.drawable.bandmanage_bg_blue);
                break;
            case 1:
                layout.setBackgroundResource(R.drawable.bandmanage_bg_red);
                break;
            case 2:
                layout.setBackgroundResource(R.drawable.bandmanage_bg_yellow);
                break;
        }
    }


}
