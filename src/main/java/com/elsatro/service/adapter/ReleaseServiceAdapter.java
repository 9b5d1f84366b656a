/*
 * Renders service rows with a cover image, a score, the number sold, a title and a price in 元. A
 * recycled row is reused when one is given, and every shown field is overwritten from the
 * ServiceBean at that position.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ReleaseServiceAdapter extends HBSBaseAdapter<ServiceBean> {
    public ReleaseServiceAdapter (Context mContext, List<ServiceBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = mInflater.inflate( R.layout.item_release_service, null );
        }
        RoundedImageView riv_img=(RoundedImageView)getViewById( convertView,R.id.iv_img );
        TextView tv_point_num=(TextView)getViewById( convertView,R.id.tv_point_num );
        TextView tv_num=(TextView)getViewById( convertView,R.id.tv_num );
        TextView tv_standard_name=(TextView)getViewById( convertView,R.id.tv_standard_name );
        TextView tv_price=(TextView)getViewById( convertView,R.id.tv_price );

        ServiceBean bean = getItem( position );
        // Width and height are both 70 dp, converted to pixels with DensityUtil.dip2px, so the
        // image is requested at the size of a square thumbnail.
        ImageUtil.displayImage( mContext, bean.cover, riv_img , DensityUtil.dip2px( mContext, 70 ), DensityUtil.dip2px( mContext, 70 ));

        // Concatenating with an empty string turns score into text before it reaches setText.
        tv_point_num.setText( "" + bean.score );
        // The %d conversion needs an integral salesCount; for example, 12 gives "售出12份".
        tv_num.setText( String.format( "售出%d份", bean.salesCount ) );
        tv_standard_name.setText( bean.title );
        // The price is fee followed by the "元" suffix.
        tv_price.setText( bean.fee + "元" );


        return convertView;
    }


}
