/*
 * Shows a one-to-one conversation with the user passed in the intent's "bundle" extra under
 * "userBean", and lets the viewer follow or unfollow that user and send replies. Pull-to-refresh
 * pages backwards through history: each response is reversed and prepended, and pageNum moves to
 * the response's next value until it is null. Every network call carries a what code, and
 * onSuccess and onFail branch on it. Push messages arrive through EventBus, registered in onCreate
 * and unregistered in onDestroy, and are appended only when they come from the open conversation.
 */
package com.elsatro.service.ui.messages;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elsatro.service.R;
import com.elsatro.service.adapter.ChattingAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.JpushBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.UserMessageBean;
import com.elsatro.service.bean.entity.UserMessageEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.found.CommentDialog;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.moor.imkf.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天页面
 */
public class ChattingActivity extends ElsaTroBaseActivity implements DensityUtil.OnSoftKeyboardChangeListener {
	/**
	 * Request codes are passed to JSONHttpResponseHandler and come back as what in onSuccess and
	 * onFail, so they must stay distinct.
	 */
	private final int CHATTING_MESSAGE = 1;
	private final int ATTENTION = 7, CANCEL = 8;
	private final int SEND_MESSAGE = 9;
	private ListView lv_message;
	private List<UserMessageBean> mlist_data;
	private ChattingAdapter mAdapter;
	private CommentDialog commentDialog;
	private RelativeLayout layout_attention;
	private CheckBox cb_attention;
	private PtrClassicFrameLayout ptrframelayout;
	/**
	 * The chat partner; its userId keys every request and filters incoming pushes.
	 */
	private UserMessageBean userMessageBean;//从聊天列表过来的对象
	private TextView input_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chating);
		mlist_data = new ArrayList<>();
		DensityUtil.observeSoftKeyboard(this, this);
		layout_attention = (RelativeLayout) findViewById(R.id.layout_attention);
		// The intent must carry this bundle and bean, because the title, the follow state and
		// every request read it.
		userMessageBean = (UserMessageBean) getIntent().getBundleExtra("bundle").getSerializable("userBean");
		cb_attention = (CheckBox) findViewById(R.id.cb_attention);
		ptrframelayout = (PtrClassicFrameLayout) findViewById(R.id.ptrframelayout);
		lv_message = (ListView) findViewById(R.id.lv_message);
		lv_message.setDividerHeight(0);
		cb_attention.setOnClickListener(this);
		input_comment = (TextView) findViewById(R.id.input_comment);
		input_comment.setOnClickListener(this);
		mAdapter = new ChattingAdapter(this, mlist_data);
		lv_message.setAdapter(mAdapter);
		ptrframelayout.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {

			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				// Returning false disables load-more, so only the pull-down refresh fetches data.
				return false;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getChattingMessage();
			}
		});
		// Posted so autoRefresh runs after onCreate returns; that fires onRefreshBegin and loads
		// the first page.
		ptrframelayout.post(new Runnable() {
			@Override
			public void run() {
				ptrframelayout.autoRefresh();
			}
		});
		setTitle(userMessageBean.nickName);
		cb_attention.setChecked(userMessageBean.isCollect);
		setFollow();
		EventBus.getDefault().register(this);
	}

	/**
	 * 获取聊天数据
	 */
	private void getChattingMessage() {
		// A null pageNum means the last response had no next page, so the refresh indicator is
		// just stopped with a toast.
		if (pageNum != null) {
			RequestParams params = new RequestParams();
			params.put("userId", userMessageBean.userId);
			params.put("page", pageNum);
			// Later pages send the createTime of the oldest loaded message, which sits at index 0.
			// If the list is empty, get(0) throws, the exception is caught and the request goes
			// out without lastTime.
			if (pageNum != 1) {
				try {
					params.put("lastTime", mlist_data.get(0).createTime);
				} catch (Exception e) {
				}
			}
			HttpClients.getInstance(this).getChattingMessage(params, new JSONHttpResponseHandler<>(this, UserMessageEntity.class, CHATTING_MESSAGE));

		} else {
			PromptManager.showToast(this, "没有历史数据");
			ptrframelayout.refreshComplete();
		}
	}

	@Override
	public void onSuccess(int what, int status, String responeString, BaseBean bean) {
		super.onSuccess(what, status, responeString, bean);
		if (what == ATTENTION || what == CANCEL) {
			// The checkbox already shows the new state when the request completes, so its value
			// picks the toast; the result intent reports isCollect back to the caller.
			if (cb_attention.isChecked()) {
				PromptManager.showToast(this, "关注成功");
			} else {
				PromptManager.showToast(this, "已取消");
			}
			setFollow();
			Intent intent = new Intent();
			intent.putExtra("isCollect", cb_attention.isChecked());
			setResult(RESULT_OK, intent);
		} else if (what == CHATTING_MESSAGE) {
			ptrframelayout.refreshComplete();
			// Page 1 replaces the list instead of prepending to it.
			if (pageNum != null && pageNum == 1) {
				mlist_data.clear();
			}
			UserMessageEntity userMessageEntity = (UserMessageEntity) bean;
			List<UserMessageBean> messageBeanList = userMessageEntity.results;
			// Reversing and then inserting at index 0 keeps the list oldest first: a page [c, b,
			// a] becomes [a, b, c] ahead of the rows already shown.
			Collections.reverse(messageBeanList);
			mlist_data.addAll(0, messageBeanList);
			mAdapter.notifyDataSetChanged();
			// Page 1 scrolls to the newest row. For older pages, selecting messageBeanList.size()
			// keeps the previously first row in view; with 20 new rows it is now at index 20.
			if (pageNum != null && pageNum == 1) {
				lv_message.setSelection(lv_message.getCount() - 1);
			} else {
				lv_message.setSelection(messageBeanList.size());
			}
			pageNum = userMessageEntity.next;
		} else if (what == SEND_MESSAGE) {//发送聊天消息成功
			// This local shadows the field and is the pending outgoing message stored as the
			// list's tag in showDialogComment.
			UserMessageBean userMessageBean = (UserMessageBean) lv_message.getTag();
			if (userMessageBean != null) {
				mlist_data.add(userMessageBean);
				mAdapter.notifyDataSetChanged();
			}
			lv_message.setSelection(lv_message.getCount() - 1);
		}
	}

	@Override
	public void onFail(int what, int status, String responeString, AppException ex) {
		super.onFail(what, status, responeString, ex);
		// Stops the refresh indicator for any failed call, not just history loads.
		ptrframelayout.refreshComplete();
		if (what == ATTENTION || what == CANCEL) {//关注失败，取消关注失败
			// The click already toggled the box, so a failed follow or unfollow flips it back.
			cb_attention.setChecked(!cb_attention.isChecked());
			setFollow();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.cb_attention://关注
				// The checkbox has already toggled when onClick runs, so checked means the user
				// asked to follow.
				if (cb_attention.isChecked()) {
					attentionService();
				} else {
					cancelFollow();
				}
				break;
			case R.id.input_comment://回复
				showDialogComment();
				break;
		}
	}

	/**
	 * 根据关注状态显示不同的数据
	 */
	private void setFollow() {
		if (cb_attention.isChecked()) {
			cb_attention.setText("取消关注");
			// When the partner is not followed, only the text changes; layout_attention keeps
			// whatever visibility it has.
			layout_attention.setVisibility(View.GONE);
		} else {
			cb_attention.setText("关注");
		}
	}

	/**
	 * 关注
	 */
	private void attentionService() {
		SimpleHUD.showLoadingMessage(this, true);
		RequestParams params = new RequestParams();
		params.add("refId", "" + userMessageBean.userId);
		params.add("refType", "3");
		HttpClients.getInstance(this).attentionService(params, new JSONHttpResponseHandler<>(this, BaseBean.class, ATTENTION));
	}

	/**
	 * 取消关注
	 */
	private void cancelFollow() {
		SimpleHUD.showLoadingMessage(this, true);
		RequestParams params = new RequestParams();
		params.add("refId", "" + userMessageBean.userId);
		params.add("refType", "3");
		// Takes the same parameters as attentionService; only the endpoint and the what code
		// differ.
		HttpClients.getInstance(this).cancelFollow(params, new JSONHttpResponseHandler<>(this, BaseBean.class, CANCEL));
	}

	/**
	 * 发送即时聊天回复
	 */
	private void sendMessage(String userId, String content) {
		SimpleHUD.showLoadingMessage(this, "正在发送,请稍候", true);
		RequestParams params = new RequestParams();
		params.add("userId", userId);
		params.add("content", content);
		HttpClients.getInstance(this).sendMessage(params, new JSONHttpResponseHandler<>(this, BaseBean.class, SEND_MESSAGE));
	}

	@Override
	public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
		if (!visible) {
			// Closes the reply dialog once the soft keyboard hides.
			if (commentDialog != null && commentDialog.isShowing()) {
				commentDialog.dismiss();
			}
		}
	}

	/**
	 * 显示评论回复对话框
	 */
	private void showDialogComment() {
		// Any open dialog is dismissed before a new one replaces the reference.
		if (commentDialog != null && commentDialog.isShowing()) {
			commentDialog.dismiss();
		}
		commentDialog = new CommentDialog(ChattingActivity.this, "", new CommentDialog.CommentDialogListener() {
			@Override
			public void onClickPublish(Dialog dialog, EditText input, TextView btn) {
				String content = input.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					// Builds a local copy of the outgoing message from the cached "userBean"
					// profile, with createTime in seconds; it is appended only after SEND_MESSAGE
					// succeeds.
					UserBean mUserBean = (UserBean) ACache.get(ChattingActivity.this).getAsObject("userBean");
					UserMessageBean messageBean = new UserMessageBean();
					messageBean.userId = mUserBean.id;
					messageBean.content = input.getText().toString();
					messageBean.avatar = mUserBean.avatar;
					messageBean.createTime = System.currentTimeMillis() / 1000;
					messageBean.type = 1;
					// The tag holds a single pending message, so a second send before the first
					// returns overwrites it.
					lv_message.setTag(messageBean);
					sendMessage(ChattingActivity.this.userMessageBean.userId, input.getText().toString());
				} else {
					PromptManager.showToast(getApplicationContext(), "回复内容不能为空");
				}

			}

			@Override
			public void onShow(int[] inputViewCoordinatesOnScreen) {

			}

			@Override
			public void onDismiss() {

			}
		});
		commentDialog.show();
	}

	/**
	 * 接收推送消息
	 */
	public void onEventMainThread(JpushBean event) {
		// The notification is cleared for any MESSAGE event, but the text is appended only when it
		// comes from this chat partner, as type 2, while sent messages use type 1.
		if (event.type.equals("MESSAGE")) {
			JPushInterface.clearNotificationById(this, event.notifactionId);
			if (userMessageBean != null) {
				if (userMessageBean.userId.equals(event.id)) {
					UserMessageBean messageBean = new UserMessageBean();
					messageBean.userId = userMessageBean.userId;
					messageBean.content = event.content;
					messageBean.avatar = userMessageBean.avatar;
					messageBean.type = 2;
					mlist_data.add(messageBean);
					mAdapter.notifyDataSetChanged();
					lv_message.setSelection(lv_message.getCount() - 1);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
