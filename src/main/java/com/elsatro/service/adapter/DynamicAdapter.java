/*
 * Lists posts with their elapsed time, type, fee, title and a nine-grid of images. The fee's unit
 * is picked by payFeeType. Each bind rebuilds the grid's image list from the bean, so reused rows
 * never show another post's images.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.DynamicBean;
import com.elsatro.service.utils.DateUtil;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends HBSBaseAdapter<DynamicBean> {

	public DynamicAdapter(Context mContext, List<DynamicBean> mList) {
		super(mContext, mList);
	}

	@Override
	protected View makeView(int position, View convertView, ViewGroup parent) {
		if (convertView==null){
			convertView=mInflater.inflate(R.layout.item_dynamic,null);
		}
		DynamicBean dynamicBean=getItem(position);
		TextView tv_time=getViewById(convertView,R.id.tv_time);
		TextView tv_price=getViewById(convertView,R.id.tv_price);
		TextView tv_content=getViewById(convertView,R.id.tv_content);
		TextView tv_type=getViewById(convertView,R.id.tv_type);
		// A fresh list is built per bind, and null imageUrls gives an empty grid.
		ArrayList<ImageInfo> imageInfo = new ArrayList<>();
		if (dynamicBean.imageUrls!=null){
			imageInfo.addAll(dynamicBean.imageUrls);
		}
		// The current time is passed as whole seconds since the epoch.
		tv_time.setText(DateUtil.getTimeElapse(dynamicBean.createTime,System.currentTimeMillis()/1000));
		tv_type.setText(dynamicBean.getType());
		// payFeeType 1 shows the fee in 点, so a fee of 5 gives "5点"; any other value gives "5元".
		if (dynamicBean.payFeeType==1){
			tv_price.setText(dynamicBean.fee+"点");
		}else {
			tv_price.setText(dynamicBean.fee+"元");
		}
		tv_content.setText(dynamicBean.title);
		NineGridView nineGridView=getViewById(convertView,R.id.nineGrid);
		// A new grid adapter on every bind replaces the images of the reused row.
		nineGridView.setAdapter(new NineGridViewClickAdapter(mContext, imageInfo));
		return convertView;
	}
}
