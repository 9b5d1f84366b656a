/*
 * Feeds a PinnedSectionListView with OrderBean rows of two kinds, chosen by each bean's type
 * field. ITEM rows show a name and an address, and SECTION rows inflate a header layout that the
 * list keeps pinned while scrolling.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.widget.PinnedSectionListView;

import java.util.List;

public class ApplyOrderAdapter extends HBSBaseAdapter<OrderBean> implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * These are the values of OrderBean.type. getItemViewType returns the field as-is, so every
     * bean's type must be 0 or 1 to stay within getViewTypeCount.
     */
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    public ApplyOrderAdapter(Context mContext, List<OrderBean> mList) {
        super(mContext, mList);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).type;
    }

    /**
     * Only SECTION rows stay pinned at the top of the list.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == SECTION;
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        OrderBean bean = getItem(position);
        // Switches on the same value getItemViewType returned, so a recycled convertView always
        // comes from the matching layout.
        switch (bean.type) {
            case ITEM:
                if (convertView == null) convertView = mInflater.inflate(R.layout.view_item_waiting, null);
                TextView tv_name = getViewById(convertView, R.id.tv_name);
                TextView tv_address = getViewById(convertView, R.id.tv_address);
                tv_name.setText(bean.realName);
                tv_address.setText(bean.liveAddress);
                break;
            case SECTION:
                if (convertView == null) convertView = mInflater.inflate(R.layout.view_section_recommend, null);
                TextView tv_title = getViewById(convertView, R.id.tv_title);

                break;
        }
        return convertView;
    }
}
