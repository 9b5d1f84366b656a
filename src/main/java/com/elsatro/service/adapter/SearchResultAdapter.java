/*
 * Renders search hits of several kinds in one image-and-name row layout. mType decides which
 * BaseBean subclass each element is cast to and which image and text it supplies: 1 shop logo and
 * title, 2 user avatar and nickname, 3 the requirement creator's avatar and the requirement title,
 * 4 service cover and title, 5 standard avatar and title. Every element in the list must match the
 * class for the current type. Tapping the image reports the row position through
 * ChangeViewListener.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.utils.ImageUtil;

import java.util.List;

/**
 * 功能：搜索结果的适配器
 */

public class SearchResultAdapter extends HBSBaseAdapter<BaseBean> {

    /**
     * Type values outside 1–5 leave the image and name untouched, so a recycled row keeps whatever
     * it showed before.
     */
    private int mType;
    private ChangeViewListener changeViewListener;

    /**
     * Affects only rows built after the call, so the list contents should match the new type
     * before rows are redrawn.
     */
    public void setType ( int type ) {
        mType = type;
    }

    public void setChangeViewListener(ChangeViewListener changeViewListener){
        this.changeViewListener = changeViewListener;
    }
    
    

    public SearchResultAdapter ( Context mContext, List<BaseBean> mList ) {
        super( mContext, mList );
    }

    @Override
    protected View makeView ( final int position, View convertView, ViewGroup parent ) {
        if(convertView == null){
            convertView = mInflater.inflate( R.layout.item_search_result,null );
        }
        ImageView iv_img = (ImageView)getViewById( convertView,R.id.iv_img );
        TextView tv_name = (TextView)getViewById( convertView,R.id.tv_name );
        // Each element is cast to the subclass that matches mType; an element of any other class
        // throws ClassCastException.
        switch (mType){
            case 1:
                ShopBean shopBean = (ShopBean) mList.get( position );
                ImageUtil.displayImage( mContext,shopBean.logo,iv_img );
                tv_name.setText( shopBean.title );
                break;
            case 2:
                UserBean userBean = (UserBean) mList.get( position );
                ImageUtil.displayImage( mContext,userBean.avatar,iv_img );
                tv_name.setText( userBean.nickName );
                break;
            case 3:
                RequirementBean requirementBean = (RequirementBean) mList.get( position );
                // createUser is dereferenced here, so requirement results need a non-null creator.
                ImageUtil.displayImage( mContext,requirementBean.createUser.avatar,iv_img );
                tv_name.setText( requirementBean.title );
                break;
            case 4:
                ServiceBean serviceBean = (ServiceBean) mList.get( position );
                ImageUtil.displayImage( mContext,serviceBean.cover,iv_img );
                tv_name.setText( serviceBean.title );
                break;
            case 5:
                StandardBean standardBean = (StandardBean) mList.get( position );
                ImageUtil.displayImage( mContext,standardBean.avatar,iv_img );
                tv_name.setText( standardBean.title );
                break;
        }
        // The handler is replaced on each bind. It looks up the listener at click time and reports
        // only the position, so the caller fetches the bean itself.
        iv_img.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick ( View v ) {
                if(changeViewListener != null){
                    changeViewListener.changeView( position );
                }
            }
        } );

        return convertView;
    }
    /**
     * Callback for taps on a result image; it receives the tapped row's position in the adapter
     * list.
     */
    public interface ChangeViewListener{
        void changeView(int position);
    }
}
