/*
 * Fills a list with one text_item row per ItemBean, showing its tagName. The list, mInflater and
 * getViewById come from HBSBaseAdapter, and makeView is the row hook this class supplies.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.ItemBean;

import java.util.List;

/**
 * 条目类别列表（MyTextDialog用），显示类别名称
 */
public class ItemAdapter extends HBSBaseAdapter<ItemBean> {

    public ItemAdapter(Context mContext, List<ItemBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with false takes the parent's layout params without attaching the
            // row; the list attaches it itself.
            convertView = mInflater.inflate(R.layout.text_item, parent, false);
        }
        TextView tv_text = getViewById(convertView, R.id.tv_text);
        tv_text.setText(getItem(position).tagName);
        return convertView;
    }
}
