/*
 * Shows each string in a text_item row, reusing a recycled row when offered, as the options list
 * of a text dialog.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;

import java.util.List;

/**
 * 文字选项列表（MyTextDialog用）
 */
public class TextAdapter extends HBSBaseAdapter<String> {

    public TextAdapter(Context mContext, List<String> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.text_item, parent, false);
        }
        TextView tv_text = getViewById(convertView, R.id.tv_text);
        tv_text.setText(getItem(position));
        return convertView;
    }
}
