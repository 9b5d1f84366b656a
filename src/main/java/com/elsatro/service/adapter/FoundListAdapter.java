/*
 * Binds each RequirementBean in a list to a row from foundlist_item. Each row shows the title, a
 * "from" line with the city, the fee with a unit chosen by payFeeType, the creator's nickname and
 * avatar, the elapsed time and a grid of attached images. The grid is made non-interactive, so its
 * touches are not consumed, while the avatar opens ShopHomeActivity for the creator. Rows may be
 * reused through convertView, so every field is set again on each bind, including the empty name
 * and empty-url image when there is no creator.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.ui.service.shop.ShopHomeActivity;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.ArrayList;
import java.util.List;

public class FoundListAdapter extends HBSBaseAdapter<RequirementBean> {


    public FoundListAdapter(Context mContext, List<RequirementBean> mList) {
        super(mContext, mList);
    }

    private List<String> images;

    @Override
    protected View makeView(final int position, View convertView, ViewGroup parent) {
       if(convertView==null){
           convertView=View.inflate(mContext, R.layout.foundlist_item, null);
       }
        final RequirementBean requirementBean=mList.get(position);
        ImageView iv_photo=getViewById(convertView, R.id.iv_photo);//头像
        TextView tv_name=getViewById(convertView, R.id.tv_name);//人名
        TextView tv_time=getViewById(convertView, R.id.tv_time);//时间
        TextView tv_price=getViewById(convertView, R.id.tv_price);//价格
        TextView tv_content=getViewById(convertView, R.id.tv_content);//内容
        NineGridView nineGrid=getViewById(convertView, R.id.nineGrid);//图片
        TextView tv_location=getViewById(convertView, R.id.tv_location);//位置
        tv_content.setText(requirementBean.title);
        tv_location.setText("来自"+requirementBean.city);
        // A payFeeType of 1 shows the fee in points ("点") and any other value shows it in yuan
        // ("元"). For example, fee 20 with type 1 shows "20点", and with type 2 it shows "20元".
        if(requirementBean.payFeeType==1){
            tv_price.setText(requirementBean.fee+"点");
        }else{
            tv_price.setText(requirementBean.fee+"元");
        }
        // Without a creator, the name is cleared and the photo is loaded with an empty url.
        if(requirementBean.createUser!=null){
            tv_name.setText(requirementBean.createUser.nickName);
            if(!TextUtils.isEmpty(requirementBean.createUser.avatar)){
                // The avatar is requested at 53dp square, converted to pixels for the current
                // screen density.
                ImageUtil.displayImage(mContext,requirementBean.createUser.avatar, iv_photo, DensityUtil.dip2px(mContext,53), DensityUtil.dip2px(mContext,53));
            }else{
                ImageUtil.displayImage(mContext,"", iv_photo);
            }
        }else{
            tv_name.setText("");
            ImageUtil.displayImage(mContext,"", iv_photo);
        }
        tv_time.setText(requirementBean.getTimeElapse());
        // A fresh list is built on each bind, so a null imageUrls gives an empty grid instead of
        // handing null to the grid adapter.
        ArrayList<ImageInfo> imageInfo=new ArrayList<>();
        if(requirementBean.imageUrls!=null){
            imageInfo.addAll(requirementBean.imageUrls);
        }
        // Click, focus and clickability are all switched off on the grid so it does not take
        // touches inside the list row.
        nineGrid.setIsClick(false);
        nineGrid.setFocusable(false);
        nineGrid.setClickable(false);
        nineGrid.setAdapter(new NineGridViewClickAdapter(mContext,imageInfo,false));
        iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The creator is checked again when the tap happens; with no creator the tap does
                // nothing.
                if(requirementBean.createUser==null){
                    return;
                }
                Intent intent =new Intent(mContext, ShopHomeActivity.class);
                Bundle bundle =new Bundle();
                // The creator id goes under "id" inside a Bundle, and that Bundle is stored under
                // the extra key "bundle". The receiving screen therefore has to unwrap the Bundle
                // before reading the id.
                bundle.putString("id",requirementBean.createUser.id);
                intent.putExtra("bundle",bundle);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
