/*
 * Shows each selected tag string in an item_tag_del row for a TagCloudLayout; removing a tag is
 * left to the screen that owns the list.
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
 * 已选标签（带删除标记），放在TagCloudLayout里，点击由页面删除
 */
public class TagDelAdapter extends HBSBaseAdapter<String> {

    public TagDelAdapter(Context mContext, List<String> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows keep their layout, and only the tag text is replaced.
            convertView = mInflater.inflate(R.layout.item_tag_del, parent, false);
        }
        TextView tv_tag = getViewById(convertView, R.id.tv_tag);
        tv_tag.setText(getItem(position));
        return convertView;
    }
}
