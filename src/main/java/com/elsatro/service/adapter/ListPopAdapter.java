/*
 * Lists ListenerBean titles in a popup, with one extra leading row that shows only an image. The
 * row count is therefore one more than the base count, and every data row is shifted down by one.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.ListenerBean;

import java.util.List;

/**
 * @className: ListPopAdapter
 */
public class ListPopAdapter extends HBSBaseAdapter<ListenerBean>{
    public ListPopAdapter(Context mContext, List<ListenerBean> mList) {
        super(mContext, mList);
    }

    @Override
    public int getCount() {
        return super.getCount()+1;
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=View.inflate(mContext, R.layout.listpop_item,null);
        }
        TextView tv_text=getViewById(convertView,R.id.tv_text);
        ImageView iv_image=getViewById(convertView,R.id.iv_image);
        // Row 0 is the image-only header, and row p shows item p-1. With 3 items there are 4 rows,
        // and row 3 shows the third item. INVISIBLE rather than GONE keeps each hidden view's
        // space in the layout.
        if(position==0){
            iv_image.setVisibility(View.VISIBLE);
            tv_text.setVisibility(View.INVISIBLE);
        }else{
            ListenerBean listenerBean=mList.get(position-1);
            tv_text.setText(listenerBean.title);
            iv_image.setVisibility(View.INVISIBLE);
            tv_text.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
