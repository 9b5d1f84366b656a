/*
 * Lists ItemBean entries as numbered descriptions, each with an edit button, a delete button and
 * an image marker. The marker appears when the item has an image URL. A tap reports TYPE_EDIT or
 * TYPE_DEL with the position through ItemButtonClickListener, and the caller decides what happens.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.ItemBean;

import java.util.List;

/**
 * 功能：规定类型为具体项的适配器
 */

public class ServiceItemAdapter extends HBSBaseAdapter<ItemBean> {
    /**
     * These two values are the only types passed to onItemButtonClick: 1 for the edit button and 2
     * for the delete button.
     */
    public static final int TYPE_EDIT = 1;
    public static final int TYPE_DEL = 2;
    private ItemButtonClickListener listener;

    public void setItemButtonClickListener(ItemButtonClickListener itemButtonClickListener) {
        this.listener = itemButtonClickListener;
    }

    public ServiceItemAdapter(Context mContext, List<ItemBean> mList) {
        super(mContext, mList);

    }

    @Override
    protected View makeView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no state from a
        // recycled row can carry over.
        convertView = mInflater.inflate(R.layout.item_service_item, null);
        TextView item_name = (TextView) getViewById(convertView, R.id.item_name);
        TextView tv_select = (TextView) getViewById(convertView, R.id.tv_select);
        TextView tv_del = (TextView) getViewById(convertView, R.id.tv_del);
        ImageView iv_img = (ImageView) getViewById(convertView, R.id.iv_img);
        ItemBean bean = mList.get(position);
        // Numbering is 1-based: position 0 with description "A" shows "1、A".
        item_name.setText(String.format("%s、%s", position + 1, bean.description));
        // The marker shows when imgUrl is non-empty or when imgUrls exists with a non-empty url. A
        // null imgUrls is checked before its url is read.
        if (!TextUtils.isEmpty(bean.imgUrl) || (bean.imgUrls != null && !TextUtils.isEmpty(bean.imgUrls.url))) {
            iv_img.setVisibility(View.VISIBLE);
        } else {
            iv_img.setVisibility(View.GONE);
        }
        // The tv_select button reports TYPE_EDIT.
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemButtonClick(TYPE_EDIT, position);
                }
            }
        });
        // The tv_del button reports TYPE_DEL.
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemButtonClick(TYPE_DEL, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Receives TYPE_EDIT or TYPE_DEL together with the row position, not the bean.
     */
    public interface ItemButtonClickListener {
        void onItemButtonClick(int type, int position);
    }

}
