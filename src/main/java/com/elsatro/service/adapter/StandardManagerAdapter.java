/*
 * Backs an editable expandable list of standards: each group title maps to a list of ItemBean, and
 * each group's single child is a DragListView over that list. Dragging a row reorders the shared
 * list in place, so the caller's map sees every move. Button taps inside a row go through
 * ServiceItemAdapter to this adapter's ItemButtonClickListener, with the group position added.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.widget.DragItemChangeListener;
import com.elsatro.service.widget.DragListView;

import java.util.List;
import java.util.Map;

public class StandardManagerAdapter extends BaseExpandableListAdapter {

    /**
     * Optional outer listener; button taps are dropped while it is null.
     */
    private ItemButtonClickListener itemButtonClickListener;
    private Context mContext;
    private List<String> titles;
    private Map<String, List<ItemBean>> listMap;

    public StandardManagerAdapter(Context context, List<String> titles, Map<String, List<ItemBean>> map) {

        this.mContext = context;
        this.titles = titles;
        this.listMap = map;

    }

    public void setItemButtonClickListener(ItemButtonClickListener itemButtonClickListener) {
        this.itemButtonClickListener = itemButtonClickListener;
    }

    @Override
    public int getGroupCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group has one child whatever its list size, since that child shows the whole list; an
        // unmapped title gives 0.
        return listMap.get(titles.get(groupPosition)) == null ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listMap.get(titles.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Requires a mapped title; returns the element at childPosition, which with one child is
        // the first item.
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
        // Positions serve as ids, so ids change when titles are reordered.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_doublelist_title, null);
        }
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        String title = titles.get(groupPosition);
        tv_title.setText(title);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // R.id.layout_item, passed below, is the view id that DragListView uses as the drag
            // image source.
            convertView = View.inflate(mContext, R.layout.layout_draglist, null);
        }
        final List<ItemBean> mItemList = listMap.get(titles.get(groupPosition));

        final DragListView lv_item = (DragListView) convertView.findViewById(R.id.lv_item);
        // The inner adapter and both listeners are recreated on every bind, so a recycled child
        // view is rewired to the current group's list and position.
        final ServiceItemAdapter mItemAdapter = new ServiceItemAdapter(mContext, mItemList);
        lv_item.setDragImageSourceId(R.id.layout_item);
        lv_item.setAdapter(mItemAdapter);
        lv_item.setDragItemChangeListener(new DragItemChangeListener() {
            @Override
            public void onDragItemChange(int dragSrcPosition, int dragPosition) {
                // 在这里交换mList
                ItemBean itemBean = mItemList.get(dragSrcPosition);
                mItemList.remove(dragSrcPosition);
                mItemList.add(dragPosition, itemBean);
                // Notifying the outer adapter rebinds the child view, which builds a new inner
                // adapter over the reordered list.
                StandardManagerAdapter.this.notifyDataSetChanged();
            }
        });
        mItemAdapter.setItemButtonClickListener(new ServiceItemAdapter.ItemButtonClickListener() {
            @Override
            public void onItemButtonClick(int type, int positon) {
                if (itemButtonClickListener != null){
                    // Adds the captured groupPosition so the receiver knows which group's list the
                    // type and row position belong to.
                    itemButtonClickListener.onItemButtonClick(type,groupPosition,positon);
                }
            }
        });
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public interface ItemButtonClickListener {

        void onItemButtonClick(int type,int groupPosition,int positon);
    }
}
