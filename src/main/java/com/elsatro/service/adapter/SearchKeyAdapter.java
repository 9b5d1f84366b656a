/*
 * Renders each keyword string as the label of a CheckBox inflated from tagview, for search-history
 * and hot-search tags. A recycled convertView is reused and only its label is reset.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;

import java.util.List;

/**
 * 搜索关键字标签（历史搜索、热门搜索）
 */
public class SearchKeyAdapter extends HBSBaseAdapter<String> {

    public SearchKeyAdapter(Context mContext, List<String> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tagview, parent, false);
        }
        // getViewById comes from HBSBaseAdapter and returns the view already cast to CheckBox.
        CheckBox tag_btn = getViewById(convertView, R.id.tag_btn);
        tag_btn.setText(getItem(position));
        return convertView;
    }
}
