/*
 * Backs an expandable list of standard details: titles fixes the group order, and each title is
 * the key into listMap for that group's items. Each group has at most one child row. That child
 * hosts a nested WrapHeightListview, and a StandarContetntAdapter renders the group's whole item
 * list inside it. Because titles are used as keys, duplicate titles share one item list.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.widget.WrapHeightListview;

import java.util.List;
import java.util.Map;

public class StamdarDetailAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> titles;
    private Map<String, List<ItemBean>> listMap;

    public StamdarDetailAdapter(Context context, List<String> titles, Map<String, List<ItemBean>> map) {

        this.mContext = context;
        this.titles = titles;
        this.listMap = map;

    }

    @Override
    public int getGroupCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 1 rather than the list size because the single child shows the whole list;
        // titles [A, B] with only A mapped give counts 1 and 0.
        return listMap.get(titles.get(groupPosition)) == null ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listMap.get(titles.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Requires a mapped title, since a missing entry makes the inner get fail with a
        // NullPointerException; with one child this returns the list's first item.
        return listMap.get(titles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change whenever titles are reordered.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_standard_detail_title, null);
        }
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        String title = titles.get(groupPosition);
        tv_title.setText(title);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_stamdar_detail_clirend, null);
        }
        // A new StandarContetntAdapter is built on every call, including for recycled views, so
        // the nested list always shows the current group's items.
        List<ItemBean> mItemList = listMap.get(titles.get(groupPosition));
        WrapHeightListview lv_item = (WrapHeightListview) convertView.findViewById(R.id.lv_item);
        // Zero divider height plus an empty BitmapDrawable removes the separators between nested
        // items.
        lv_item.setDividerHeight(0);
        lv_item.setDivider(new BitmapDrawable());
        StandarContetntAdapter mItemAdapter = new StandarContetntAdapter(mContext, mItemList);
        lv_item.setAdapter(mItemAdapter);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
