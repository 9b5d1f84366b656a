/*
 * Renders a horizontal run of standard tag names from plain strings. The first item gets a 16 dp
 * left margin, the last a 16 dp right margin and the others none, so the run is inset at both
 * ends.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.utils.DensityUtil;

import java.util.List;

public class StandardTagAdapter extends HBSBaseAdapter<String> {

    public StandardTagAdapter(Context mContext, List<String> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_standard_tag, null);
        }
        String name = getItem(position);
        TextView tv_tag_name = (TextView) getViewById(convertView,R.id.item_name);
        tv_tag_name.setText(name);
        // Fresh LayoutParams are set in every branch, so a recycled view never keeps an edge
        // margin from its previous position. With a single item only this branch runs, so that
        // item gets the left margin but no right margin.
        if(position == 0){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // dip2px turns 16 dp into pixels for the current screen.
            params.leftMargin = DensityUtil.dip2px(mContext , 16.0F);
            tv_tag_name.setLayoutParams(params);
        } else if (position == getCount()-1){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.rightMargin = DensityUtil.dip2px(mContext , 16.0F);
            tv_tag_name.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.leftMargin = 0;
            params.rightMargin = 0;
            tv_tag_name.setLayoutParams(params);
        }
        return convertView;
    }
}
