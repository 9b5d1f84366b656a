/*
 * Drives an expandable list of TagBean groups whose children list holds the second-level
 * categories. setFlag may insert a leading "所有" child into every group, after which
 * getChildrenCount and getChild include it at position 0. Group and child rows both use text_item,
 * children indented. A child tap goes to the registered OnChildItemClickListener as a pair of
 * positions, so the listener must resolve them against the same mList.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.bean.TagBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类树：一级分类为组，二级分类为子项；除发布标准外，每组第一个子项为"所有"(代表整个一级分类)
 */
public class ServiceSearchAdapter extends BaseExpandableListAdapter {
    private List<TagBean> mList;
    private LayoutInflater mInflater;
    private OnChildItemClickListener mListener;

    public ServiceSearchAdapter(Context context, List<TagBean> list) {
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setFlag(String flag) {
        // The standard-release flag leaves the groups untouched, so no "所有" entry appears and
        // child positions map straight to the real children.
        if ("flag_standard_release".equals(flag)) {
            return;
        }
        // mList must be non-null here, unlike getGroupCount, which tolerates null.
        for (TagBean group : mList) {
            if (group.children == null) {
                group.children = new ArrayList<>();
            }
            // The check on the first child makes repeat calls idempotent. Example: children [A,B]
            // become [所有,A,B] on the first call and stay so on the second.
            if (group.children.isEmpty() || !"所有".equals(group.children.get(0).tag)) {
                TagBean all = new TagBean();
                all.tag = "所有";
                // Insertion at index 0 shifts every real child up by one, so the listener's
                // childPos 1 means the original first child.
                group.children.add(0, all);
            }
        }
        // The list must redraw because group sizes changed in place.
        notifyDataSetChanged();
    }

    public void setOnChildItemClickListener(OnChildItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<TagBean> children = mList.get(groupPosition).children;
        return children == null ? 0 : children.size();
    }

    @Override
    public TagBean getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public TagBean getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).children.get(childPosition);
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.text_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_text)).setText(getGroup(groupPosition).tag);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.text_item, parent, false);
            // Padding is changed only when a row is first inflated; a recycled child row already
            // carries it. Example: a left padding of 10px becomes 40px with top, right and bottom
            // set to 0.
            convertView.setPadding(convertView.getPaddingLeft() * 4, 0, 0, 0);
        }
        ((TextView) convertView.findViewById(R.id.tv_text)).setText(getChild(groupPosition, childPosition).tag);
        // The listener is attached on every bind, so a recycled row always reports the positions
        // it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemChildClick(groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list to pass their touches through to the row's
        // click listener.
        return true;
    }

    public interface OnChildItemClickListener {
        void onItemChildClick(int groupPos, int childPos);
    }
}
