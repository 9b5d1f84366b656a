/*
 * Builds a two-level list where each group is one Money entry and its children are that entry's
 * incomes. A group row shows yearMonth and totalCount from item_group_income. A child row is
 * produced by handing the group's incomes list to a new InComeMoneyAdapter and asking it for the
 * view at childPosition, so child rows match that flat list. Ids are plain positions, and children
 * are not selectable.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.bean.IncomeBean;
import com.elsatro.service.bean.Money;

import java.util.List;

/**
 * @className: InComeExpanAdapter
 * @classDescription:我的收益，按月分组，组下为当月收入明细（明细行同InComeMoneyAdapter）
 */
public class InComeExpanAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<Money> mList;

    public InComeExpanAdapter(Context mContext, List<Money> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so the list never asks for any group or child position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null incomes list counts as no children, which keeps getChild and getChildView from
        // being reached for that group.
        List<IncomeBean> incomes = mList.get(groupPosition).incomes;
        return incomes == null ? 0 : incomes.size();
    }

    @Override
    public Money getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public IncomeBean getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).incomes.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (every group's first child is 0); hasStableIds returning
        // false tells the list not to depend on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_group_income, null);
        }
        Money money = mList.get(groupPosition);
        TextView tv_month = (TextView) convertView.findViewById(R.id.tv_month);//年月
        TextView tv_total = (TextView) convertView.findViewById(R.id.tv_total);//当月收入总计
        tv_month.setText(money.yearMonth);
        // Concatenating with an empty string yields a String, so setText shows totalCount as text;
        // a bare int passed to setText would be read as a string resource id.
        tv_total.setText("" + money.totalCount);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is passed through, so the inner adapter can reuse a recycled child row
        // instead of inflating a new one.
        return new InComeMoneyAdapter(mContext, mList.get(groupPosition).incomes).getView(childPosition, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
