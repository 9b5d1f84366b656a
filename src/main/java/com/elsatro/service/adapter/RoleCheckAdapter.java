/*
 * Renders OrderBean rows as three check boxes: a background box, the creation time formatted as
 * "yyyy-MM-dd HH:mm", and the order comment. The checked state depends only on position: the first
 * row is fully checked and every other row is unchecked.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.utils.DateUtil;

import java.util.List;

/**
 * 功能：修改角色状态的适配器
 */

public class RoleCheckAdapter extends HBSBaseAdapter<OrderBean>{

    public RoleCheckAdapter ( Context mContext, List<OrderBean> mList ) {
        super( mContext, mList );
    }

    @Override
    protected View makeView ( int position, View convertView, ViewGroup parent ) {
        if(convertView == null){
            convertView = View.inflate( mContext, R.layout.item_role_check,null );
        }

        // cb_check_bg gets no text here; only its checked state is set below.
        CheckBox cb_check_bg = (CheckBox) getViewById( convertView ,R.id.cb_check_bg);
        CheckBox cb_time = (CheckBox) getViewById( convertView ,R.id.cb_time);
        CheckBox cb_content = (CheckBox) getViewById( convertView ,R.id.cb_content);
        OrderBean mOrder = mList.get( position );
        // Checked state comes from position, not from the bean, so position 0 always appears
        // selected. Both branches set all three boxes, so a recycled row drops the state of its
        // previous position.
        if(position == 0){
            cb_check_bg.setChecked( true );
            cb_time.setChecked( true );
            cb_content.setChecked( true );
        }else{
            cb_check_bg.setChecked( false );
            cb_time.setChecked( false );
            cb_content.setChecked( false );
        }

        // Only the time and comment boxes carry text.
        cb_time.setText(DateUtil.longToString( mOrder.createTime,"yyyy-MM-dd HH:mm" ));
        cb_content.setText( mOrder.comment );


        return convertView;
    }
}
