/*
 * Base for list adapters over a replaceable List: the count and the items come from mList, and
 * getView passes each row straight to the subclass's makeView. getViewById lets makeView fetch
 * child views cheaply by keeping a per-row SparseArray in the row View's tag.
 */
package com.elsatro.service.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类只需实现makeView，控件通过getViewById取得并缓存在行View上
 */
public abstract class HBSBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;
    protected LayoutInflater mInflater;

    public HBSBaseAdapter(Context mContext, List<T> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 替换数据并刷新
     */
    public void setListData(List<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever setListData replaces the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return makeView(position, convertView, parent);
    }

    /**
     * 生成一行的View，convertView为null时需要自己inflate
     */
    protected abstract View makeView(int position, View convertView, ViewGroup parent);

    /**
     * 从行View中取控件，第一次查找后缓存在该View的tag里
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V getViewById(View convertView, int id) {
        // The row's tag must hold nothing but this cache; any other tag object makes this cast
        // throw ClassCastException.
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View view = holder.get(id);
        // An id that is not found stores null, so it is searched again on every call.
        if (view == null) {
            view = convertView.findViewById(id);
            holder.put(id, view);
        }
        return (V) view;
    }
}
