/*
 * Shows contact rows with a name, role text from getRoleInfo and the creation time formatted as
 * "yyyy-MM-dd HH:mm:ss", reusing recycled rows.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.RecommendBean;
import com.elsatro.service.utils.DateUtil;

import java.util.List;

/**
 * 功能：人脉列表适配器
 */

public class RelationshipListAdapter extends HBSBaseAdapter<RecommendBean> {

    public RelationshipListAdapter ( Context mContext, List<RecommendBean> mList ) {
        super( mContext, mList );
    }

    @Override
    protected View makeView ( int position, View convertView, ViewGroup parent ) {
        if(convertView == null){
            convertView = mInflater.inflate( R.layout.item_relationship,null );
        }
        TextView tv_name =(TextView)getViewById( convertView ,R.id.tv_name );
        TextView tv_role =(TextView)getViewById( convertView ,R.id.tv_role );
        TextView tv_time =(TextView)getViewById( convertView ,R.id.tv_time );
        // All three fields are set on every bind, so a recycled row never keeps text from an
        // earlier contact.
        RecommendBean bean=getItem( position );
        tv_name.setText( bean.name );
        tv_role.setText( bean.getRoleInfo() );
        // createTime is passed to DateUtil.longToString with a pattern that includes seconds.
        tv_time.setText(DateUtil.longToString(bean.createTime, "yyyy-MM-dd HH:mm:ss"));
        return convertView;
    }
}
