/*
 * Binds each StandardBean to a row that shows its short name and how many services use it.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.StandardBean;

import java.util.List;

public class MyStandardManagerAdapter extends HBSBaseAdapter<StandardBean> {
    public MyStandardManagerAdapter(Context mContext, List<StandardBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_my_standard_manager, null);
        }
        TextView tv_standard_name = getViewById(convertView, R.id.tv_standard_name);
        TextView tv_num = getViewById(convertView, R.id.tv_num);

        StandardBean bean = getItem(position);
        tv_standard_name.setText(bean.shortName);
        // %d needs usedCount to be an integral type; for usedCount 3 the text reads "3个服务采用".
        tv_num.setText(String.format("%d个服务采用", bean.usedCount));
        return convertView;
    }
}
