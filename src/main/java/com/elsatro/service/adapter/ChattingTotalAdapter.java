/*
 * Renders chat messages in a list, picking a left or right row layout from each message's type and
 * filling in nickname, avatar, text and a formatted time. When the text contains an order number
 * starting with "HFW", that span is drawn in light blue as a link. Tapping the link opens the
 * order details screen with the message's reference id and a role taken from the message type.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.bean.UserMessageBean;
import com.elsatro.service.ui.personal.OrderDetailsActivity;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.ImageUtil;

import java.util.List;

import org.liushui.textstyleplus.StyleBuilder;
import org.liushui.textstyleplus.TextStyleItem;

public class ChattingTotalAdapter extends HBSBaseAdapter<UserMessageBean>{

	public ChattingTotalAdapter(Context mContext, List<UserMessageBean> mList) {
		super(mContext, mList);
	}



	/**
	 * Two row kinds mean the list reuses a left row only for left positions and a right row only
	 * for right positions, matching getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 maps to view type 1, the right layout. Any other value, such as 0 or 2, maps to
		// view type 0, the left layout.
		UserMessageBean msgList = mList.get(position);
		if (msgList.type != 1) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	protected View makeView(final int position, View convertView, ViewGroup parent) {
		final UserMessageBean userMessageBean =mList.get(position);
		Log.i("tagalpha", "u" + userMessageBean.createTime);
		switch (getItemViewType(position)) {
			case 0:
				// Inflating only when convertView is null relies on the list handing back a view
				// of the same type.
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.item_revice_image_left, null);
				}
				break;
			case 1:
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.item_revice_image_right, null);
				}
				break;
			default:
				break;
		}
		TextView tv_time = getViewById(convertView,R.id.tv_time);
		ImageView civ_img = getViewById(convertView,R.id.civ_img);
		TextView tv_name = getViewById(convertView,R.id.tv_name);
		TextView tv_content = getViewById(convertView,R.id.tv_content);

		// Both views are made visible on every bind, whatever state the reused row carries.
		tv_time.setVisibility(View.VISIBLE);
		tv_name.setVisibility(View.VISIBLE);
		tv_name.setText(userMessageBean.nickName);
		ImageUtil.displayImage(mContext,userMessageBean.avatar,civ_img);
		// This plain text stays only when no order number is found; otherwise the styled text
		// below replaces it.
		tv_content.setText(userMessageBean.content);
		tv_time.setText(DateUtil.longToString(userMessageBean.createTime, "yyyy-MM-dd HH:mm"));

		String  content = userMessageBean.content;
		if(!TextUtils.isEmpty(content)){
			if(content.contains("HFW")){
				// order number: "HFW" followed by 17 characters, shown as a clickable link
				int istart = content.indexOf("HFW");
				// The link covers "HFW" plus up to the next 17 characters. For example, "HFW" at index 5
				// gives the substring 5..25.
				int iend = Math.min(istart + 20, content.length());
				String result = content.substring(istart,iend);
				// split treats result as a regular expression. contets[0] is the text before the
				// first match and may be "". Trailing empty strings are kept, so a number at
				// the very end leaves an empty last element.
				String[] contets = content.split(result, -1);
				StyleBuilder styleBuilder = new StyleBuilder();
				// The text is built in three pieces: the text before the number, the number itself
				// in light blue with a click listener, and the text after it.
				styleBuilder.text(contets[0])
						.addStyleItem(new TextStyleItem(result)
								.setTextColor(mContext.getResources().getColor(R.color.light_blue))
								.setClickListener(new TextStyleItem.OnClickListener() {

									@Override
									public void onClick(String clickedText) {

										// The order bean carries only the message's refId.
										// COMMODITY_BUY adds buyer flags, COMMODITY adds seller
										// flags, and any other messageType passes neither flag nor
										// role.
										Intent intent = new Intent(mContext,OrderDetailsActivity.class);
										ServiceOrderBean  orderBean = new ServiceOrderBean();
										orderBean.id = userMessageBean.refId;
										Bundle bundle = new Bundle();
										bundle.putSerializable("ServiceOrderBean",orderBean);
										if(userMessageBean.messageType.equals("COMMODITY_BUY")){
											bundle.putString("flag", "flag_user");
											bundle.putString("order_role","buyer");
										}else if(userMessageBean.messageType.equals("COMMODITY")){
											bundle.putString("flag", "flag_seller");
											bundle.putString("order_role", "seller");
										}
										intent.putExtra("bundle",bundle);
										mContext.startActivity(intent);

									}
								}));
				// Only the text around the first occurrence is shown. A split that yields one
				// element gets an empty tail instead.
				if(contets.length>1){
					styleBuilder.text(contets[1]);
				}else{
					styleBuilder.text("");
				}
				styleBuilder.show(tv_content);
			}else{
				tv_content.setText(userMessageBean.content);
			}

		}else{
			tv_content.setText(userMessageBean.content);
		}
		return convertView;
	}
}
