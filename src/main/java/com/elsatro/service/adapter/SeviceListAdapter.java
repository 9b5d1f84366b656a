/*
 * Renders service rows with the shop name, service title, price in 元, the number of people who
 * chose it, distance, and the score shown both as text in parentheses and as a star rating. A
 * recycled row is reused when one is given, and every shown field is overwritten from the
 * ServiceBean at that position.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.ServiceBean;

import java.util.List;

/**
 * 功能：服务列表适配器
 */

public class SeviceListAdapter extends HBSBaseAdapter<ServiceBean> {
    public SeviceListAdapter ( Context mContext, List<ServiceBean> mList ) {
        super( mContext, mList );
    }

    @Override
    protected View makeView ( int position, View convertView, ViewGroup parent ) {
        if(convertView == null){
            // View.inflate is called with a null parent, so the row is attached only when the list
            // adds it.
            convertView = View.inflate( mContext, R.layout.item_serveice_list,null );
        }
        TextView tv_name =(TextView)getViewById( convertView, R.id.tv_name );
        TextView tv_commpay_name= (TextView)getViewById( convertView, R.id.tv_commpay_name );
        TextView tv_price= (TextView)getViewById( convertView, R.id.tv_price );
        RatingBar rb_xing= (RatingBar)getViewById( convertView, R.id.rb_xing );
        TextView tv_score= (TextView)getViewById( convertView, R.id.tv_score );
        TextView tv_select_number= (TextView)getViewById( convertView, R.id.tv_select_number );
        TextView tv_distance= (TextView)getViewById( convertView, R.id.tv_distance );

        // All seven views are set on every bind, so a recycled row never keeps values from an
        // earlier service.
        ServiceBean bean = getItem( position );
        tv_commpay_name.setText( bean.title );
        tv_price.setText( bean.fee +"元" );
        // salesCount is followed by "人选他".
        tv_select_number.setText( bean.salesCount+"人选他" );
        tv_name.setText( bean.shopName );
        tv_distance.setText( bean.getDistance() );
        // The score text is wrapped in parentheses, and the same value cast to float sets the
        // stars on rb_xing.
        tv_score.setText( "(" +bean.score + ")" );
        rb_xing.setRating( (float)bean.score);

        return convertView;
    }
}
