/*
 * Binds each tip string to a tip_item row, reusing the recycled row when one is given and showing
 * the R.id.view element only above the first tip.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;

import java.util.List;

public class TipAdpter extends HBSBaseAdapter<String>{
    public TipAdpter(Context mContext, List<String> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = View.inflate(mContext, R.layout.tip_item,null);
        }
        TextView textView = getViewById(convertView,R.id.tv_tip);
        View view = getViewById(convertView,R.id.view);
        // Visibility is set both ways because a recycled row may have been the first row before.
        if(position == 0){
            view.setVisibility(View.VISIBLE);
        }else {
            view.setVisibility(View.GONE);
        }
        String tip = mList.get(position);
        textView.setText(tip);
        return convertView;
    }
}
