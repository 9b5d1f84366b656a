package com.elsatro.service.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zensaro.android.uikit.SortConvList;
import cn.zensaro.android.uikit.chatting.utils.HandleResponseCode;
import cn.zensaro.android.uikit.chatting.utils.TimeFormat;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.widget.MsgView;
import com.elsatro.service.widget.UnreadMsgUtils;

import java.util.Collections;
import java.util.List;

public class ConversationListAdapter extends HBSBaseAdapter<Conversation>{

	public ConversationListAdapter(Context mContext, List<Conversation> mList) {
		super(mContext, mList);
	}

	/**
	 * Sorts the backing list in place with SortConvList, then refreshes.
	 */
	public void sortConvList(){
		SortConvList sortConvList = new SortConvList();
		Collections.sort(mList,sortConvList);
		notifyDataSetChanged();
	}

	public void addNewConversation(Conversation conv) {
		// A new conversation goes to the top without re-sorting.
		mList.add(0,conv);
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first group conversation whose target id parses to groupId. The target id
	 * must be numeric, or parseLong throws. The loop breaks right after remove, so the for-each
	 * never advances over the changed list. No refresh is issued here.
	 */
	public void deleteConversation(long groupId) {
		for (Conversation conv : mList) {
			if (conv.getType() == ConversationType.group) {
				if (Long.parseLong(conv.getTargetId()) == groupId) {
					mList.remove(conv);
					break;
				}
			}
		}
	}

	@Override
	protected View makeView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_message_user, null);
		}

		final ImageView civ_head_icon =  getViewById(convertView,R.id.riv_img);
		final TextView tv_name = getViewById(convertView,R.id.tv_user_name);
		TextView tv_content= getViewById(convertView,R.id.tv_msg);
		TextView tv_datetime = getViewById(convertView,R.id.tv_time);
		MsgView msgView = getViewById(convertView,R.id.msg_orders);
		// Clears the badge left by a recycled row. The real unread count is set at the end.
		UnreadMsgUtils.show(msgView,0);

		Conversation convItem = mList.get(position);
		Message lastMsg = convItem.getLatestMessage();
		if(lastMsg!=null){
			TimeFormat timeFormat = new TimeFormat(mContext,lastMsg.getCreateTime());
			tv_datetime.setText(timeFormat.getTime());
			switch (lastMsg.getContentType()) {
				case image:
					tv_content.setText(mContext.getString(R.string.type_picture));
					break;
				case voice:
					tv_content.setText(mContext.getString(R.string.type_voice));
					break;
				case location:
					tv_content.setText(mContext.getString(R.string.type_location));
					break;
				case eventNotification:
					tv_content.setText(mContext.getString(R.string.group_notification));
					break;
				case custom:
					// A custom message shows the blacklist hint only when "blackList" is present
					// and true. A missing value gives null and falls back to the custom label.
					Boolean isBlackListHint = ((CustomContent) lastMsg.getContent())
							.getBooleanValue("blackList");
					if (isBlackListHint != null && isBlackListHint == true) {
						tv_content.setText(mContext.getString(R.string.server_803008));
					} else {
						tv_content.setText(mContext.getString(R.string.type_custom));
					}
					break;
				default:
					// Every content type not listed above is read as text.
					tv_content.setText(((TextContent) lastMsg.getContent()).getText());
					break;
			}
		}else{
			// With no latest message, the time comes from the conversation's last message date and
			// the preview is blank.
			TimeFormat timeFormat = new TimeFormat(mContext,convItem.getLastMsgDate());
			tv_datetime.setText(timeFormat.getTime());
			tv_content.setText("");
		}

		// Only single chats set a name and avatar. Group rows leave these views as they are.
		if(convItem.getType().equals(ConversationType.single)){
			tv_name.setText(convItem.getTitle());
			final UserInfo userInfo = (UserInfo) convItem.getTargetInfo();
			LogUtils.info("tagbeta"," 单聊userInfo="+userInfo);
			if(userInfo!=null){
				// The lookup is asynchronous. The title shows first and is replaced by the
				// nickname when the result arrives.
				JMessageClient.getUserInfo(userInfo.getUserName(), userInfo.getAppKey(), new GetUserInfoCallback() {

					@Override
					public void gotResult(int i, String s, UserInfo userInfos) {
						LogUtils.info("tagbeta"," ----单聊userInfos="+userInfos.toString());
						tv_name.setText(userInfos.getNickname());
						userInfos.getAvatarBitmap(new GetAvatarBitmapCallback() {

							@Override
							public void gotResult(int status, String desc, Bitmap bitmap) {

								// Status 0 means the avatar loaded. Any other status shows the
								// default image and passes the code to HandleResponseCode.
								if(status==0){
									civ_head_icon.setImageBitmap(bitmap);
								}else{
									civ_head_icon.setImageResource(R.mipmap.icon_photo_defalut);
									HandleResponseCode.onHandle(mContext, status, false);
								}
							}
						});
					}
				});
			}else{
				civ_head_icon.setImageResource(R.mipmap.icon_photo_defalut);
			}
		}
		UnreadMsgUtils.show(msgView,convItem.getUnReadMsgCnt());
		return convertView;
	}


}
