/*
 * Lists a shop's comments page by page and lets the shop owner post one reply to a comment.
 * Pull-down refresh is disabled, so pages arrive only from the first load and from load-more. The
 * inherited pageNum holds the next page, and null means none remain. An owner's tap stores the
 * comment in the ListView's tag and its index in mCurrentPoistion, then opens CommentDialog; on
 * publish a temporary reply is appended before the request is sent. The COMMENT response then
 * either writes the tagged comment back into the list or removes that temporary reply.
 */
package com.elsatro.service.ui.service.shop;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.ShopMessageAdapetr;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CommentsBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.CommentsEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.found.CommentDialog;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ListviewUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends ElsaTroBaseFragment implements DensityUtil.OnSoftKeyboardChangeListener,AdapterView.OnItemClickListener{
	/**
	 * Request codes that let onSuccess and onFail tell the comment page load (1) from a posted
	 * reply (2).
	 */
	private final int GET_COMMENTS = 1;
	
	private final int COMMENT = 2;
	
	private PtrClassicFrameLayout ptl_layout;
	
	private ListView list_data;
	
	private List<CommentsBean> mList;
	
	private ShopMessageAdapetr mAdapter;
	
	public static MessageFragment newInstance(Bundle bundle){
		MessageFragment fragment = new MessageFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_dynamic,null);
			initView(rootView);
			// Registered only when the view is first inflated, not each time rootView is reused.
			DensityUtil.observeSoftKeyboard(getActivity(), this);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
		return rootView;
	}
	
	private void initView(View rootView){
		ptl_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptl_layout);
		ptl_layout.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Returning false blocks pull-down refresh, so only load-more at the bottom
				// triggers requests.
				return false;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				getShopCommentList();
			}
		});
		list_data = (ListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
		mList = new ArrayList<CommentsBean>();
		mAdapter = new ShopMessageAdapetr(getActivity(),mList);
		list_data.setAdapter(mAdapter);
		list_data.setOnItemClickListener(this);
		ListviewUtils.setEmptyViewText(getActivity(), list_data, getString(R.string.shop_msg_tip));
		// The shopBean argument decides whether the first page loads at once. When showComment is
		// false, nothing is fetched until load-more.
		ShopBean shopBean = (ShopBean) getArguments().getSerializable("shopBean");
		if(shopBean.showComment){
			getShopCommentList();
		}

		setLoadViewHelper(ptl_layout);
	}
	
	@Override
	public void onSuccess(int what, int status, String responeString,BaseBean bean) {
		super.onSuccess(what, status, responeString, bean);

		if(what == GET_COMMENTS){
			// A page-1 response replaces the rows and later pages append. The reply's next then
			// becomes the page for the following load-more.
			if(pageNum != null && pageNum == 1){
				mList.clear();
			}
			CommentsEntity commentsEntity = (CommentsEntity) bean;
			pageNum= commentsEntity.next;
			mList.addAll(commentsEntity.results);
			mAdapter.notifyDataSetChanged();
			ptl_layout.refreshComplete();
		}else if(what == COMMENT){
			// With no tapped row recorded, there is nothing to write back.
			if(mCurrentPoistion == -1){
				return;
			}
			// The tagged bean already carries the temporary reply added on publish. Writing it
			// back at the tapped index keeps that reply in the list.
			CommentsBean temp = (CommentsBean) list_data.getTag();
			mList.set(mCurrentPoistion,temp);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onFail(int what, int status, String responeString, AppException ex) {
		super.onFail(what, status, responeString, ex);
		if(what == GET_COMMENTS){
			// A failed page load shows the error view; clicking it shows loading and retries the
			// same page.
			showError(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading();
					getShopCommentList();
				}
			});
		}else if(what == COMMENT){
			// The temporary reply was appended last on publish, so removing the last entry of the
			// tagged comment undoes it.
			CommentsBean temp = (CommentsBean) list_data.getTag();
			if(temp != null && temp.comments != null && !temp.comments.isEmpty()){
				temp.comments.remove(temp.comments.size() - 1);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void getShopCommentList(){
		// When pageNum is null no request goes out, so the load-more indicator is closed here
		// instead of in onSuccess.
		if(pageNum!= null){
			RequestParams params = new RequestParams();
			params.add("page",String.valueOf(pageNum));
			params.add("userId", getArguments().getString("id"));
			HttpClients.getInstance(getActivity()).getShopCommentList(params, new JSONHttpResponseHandler<CommentsEntity>(this, CommentsEntity.class, GET_COMMENTS));
		}else{
			PromptManager.showToast(getActivity(),"没有更多数据");
			ptl_layout.refreshComplete();
		}
	}
	
	private void addServiceComment(String commentsId,String description){
		// A loading HUD is shown before the request, and the reply is sent keyed by the comment's
		// id.
		SimpleHUD.showLoadingMessage(getActivity(), true);
		RequestParams params = new RequestParams();
		params.add("commentId",String.valueOf(commentsId));
		params.add("description",description);
		HttpClients.getInstance(getActivity()).addSeriveComment(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, COMMENT));
	}
	
	private CommentDialog commentDialog;
	
	private void showDialogComment(final CommentsBean commentsBean){
		// Only one dialog exists at a time: a showing one is dismissed before a new one replaces
		// it.
		if(commentDialog != null && commentDialog.isShowing()){
			commentDialog.dismiss();
		}
		String tempName = "";
		// The title falls back to no name when the comment has no createUser.
		if(commentsBean.createUser != null){
			tempName = commentsBean.createUser.nickName;
		}
		commentDialog = new CommentDialog(getActivity(),"回复"+tempName, new CommentDialog.CommentDialogListener() {
			@Override
			public void onDismiss() {

			}

			@Override
			public void onShow(int[] inputViewCoordinatesOnScreen) {
			}

			@Override
			public void onClickPublish(Dialog dialog, EditText input, TextView btn) {
				String content = input.getText().toString();
				if(!TextUtils.isEmpty(content)){
					// The reply is added to the tagged comment before the request is sent. onFail
					// removes it again, and onSuccess writes that comment back at
					// mCurrentPoistion.
					CommentsBean temp = (CommentsBean) list_data.getTag();
					temp.comments.add(CommentsBean.createTempComment(getActivity(),content));
					list_data.setTag(temp);
					addServiceComment(commentsBean.id,input.getText().toString());
				}else{
					PromptManager.showToast(getActivity(),"回复内容不能为空");
				}
			}
		});
		commentDialog.show();
	}

	/**
	 * Index of the row last tapped by the owner. It is -1 until a tap, and onSuccess skips the
	 * write-back while it is -1.
	 */
	private int mCurrentPoistion = -1;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the shop owner replies, once per comment.
		CommentsBean commentsBean = mList.get(position);
		// The owner check compares the current user against the shop id argument; taps by anyone
		// else do nothing.
		if (UserBean.isSelf(getActivity(), getArguments().getString("id"))) {
			mCurrentPoistion = position;
			list_data.setTag(commentsBean);
			// A comment that already has replies gets a toast instead of a dialog.
			if (commentsBean.comments == null || commentsBean.comments.isEmpty()) {
				showDialogComment(commentsBean);
			} else {
				PromptManager.showToast(getActivity(), "已经回复过了");
			}
		}
	}

	@Override
	public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
		// Hiding the keyboard also closes the reply dialog if it is open.
		if(!visible){
			if(commentDialog != null && commentDialog.isShowing()){
				commentDialog.dismiss();
			}
		}
	}
}
