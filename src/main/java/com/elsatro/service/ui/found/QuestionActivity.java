/*
 * Shows one question, passed in as a RequirementBean in the "bundle" extra, with its answers below
 * it, and lets the user follow the question, answer it, reply to an answer, accept an answer or
 * skip the question. The detail request goes out first, and only when it succeeds does onSuccess
 * ask for the first page of answers and fill the header. Pull-to-refresh and load-more fetch
 * further pages through the same LISTCODE path. Each network call carries a request code, and
 * onSuccess and onFail branch on that code to update the list, the follow checkbox or the activity
 * result. The answer being replied to is shared between handlers through mCurrentPoistion and the
 * ListView tag.
 */
package com.elsatro.service.ui.found;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.AnswerAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CommentsBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.CommentsEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**问题详情页
 */
public class QuestionActivity extends ElsaTroBaseActivity implements
		AdapterView.OnItemClickListener, DensityUtil.OnSoftKeyboardChangeListener, AnswerAdapter.OnItemclickCommentLister {

	/**
	 * Request codes passed to each JSONHttpResponseHandler; onSuccess and onFail get them back as
	 * what to tell which call finished, so each value must stay distinct.
	 */
	private final int DETAILCODE = 2;
	private final int LISTCODE = 3;
	private final int ANSWERCODE = 4;
	private final int COMMENT = 5;
	private final int ACCPECT = 6;
	private final int ATTENTION = 7;
	private final int CANCEL = 8;
	private final int NOANSWER = 9;

	private LinearLayout layout_content, layout_botoom;
	private NineGridView nineGrid;// 图片
	private ImageView iv_photo;
	private CheckBox cb_attention;
	private TextView tv_name, tv_role, tv_time, tv_price, tv_location,
			tv_content, tv_status, tv_detail, tv_address, tv_reason,tv_browser;
	private Button btn_answer;

	private ListView list_view;
	private AnswerAdapter mAdapter;
	private PtrClassicFrameLayout ptl_layout;
	private CommentDialog commentDialog;

	private RequirementBean mRequirementBean;
	/**
	 * Index in mList of the answer being replied to; -1 means none is picked, and the COMMENT
	 * success branch then leaves the list alone.
	 */
	private int mCurrentPoistion = -1;
	private List<CommentsBean> mList = new ArrayList<CommentsBean>();
	/**
	 * Login state as last seen, so onResume can spot a login that happened on another screen.
	 */
	private boolean isLogin;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		// Expects the starting intent to carry the "bundle" extra with a RequirementBean; at first
		// only its id is used, and the detail response replaces the whole bean.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		mRequirementBean = (RequirementBean) bundle
				.getSerializable("RequirementBean");
		setTitle("问题详情");
		initView();
		setRightIcon(R.mipmap.icon_share);

		isHiddenRightView(true);
		DensityUtil.observeSoftKeyboard(this, this);
		setLoadViewHelper(layout_content);
		getRequirmentDetail();
		// Set after the detail request is sent; onResume compares this flag with the current login
		// state.
		if (UserBean.isLogin(this)) {
			isLogin = true;
		}

	}

	private void initView() {

		// The question header is inflated on its own and added as a ListView header, so its
		// widgets are looked up on this view while the others come from the activity layout.
		View view = View.inflate(this, R.layout.layout_question, null);
		iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_price = (TextView) view.findViewById(R.id.tv_price);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_detail = (TextView) view.findViewById(R.id.tv_detail);
		tv_address = (TextView) view.findViewById(R.id.tv_service_price);
		tv_role = (TextView) view.findViewById(R.id.tv_role);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		tv_reason = (TextView) view.findViewById(R.id.tv_reason);
		nineGrid = (NineGridView) view.findViewById(R.id.nineGrid);
		tv_location = (TextView) view.findViewById(R.id.tv_location);
		tv_browser = (TextView) view.findViewById(R.id.tv_browser);

		layout_botoom = (LinearLayout) findViewById(R.id.layout_botoom);
		layout_content = (LinearLayout) findViewById(R.id.layout_content);
		ptl_layout = (PtrClassicFrameLayout) findViewById(R.id.ptl_layout);
		btn_answer = (Button) findViewById(R.id.btn_answer);
		cb_attention = (CheckBox) findViewById(R.id.cb_attention);
		list_view = (ListView) findViewById(R.id.list_view);

		// With this header in place, ListView positions are one higher than mList indexes, which
		// onItemClick corrects for.
		list_view.addHeaderView(view);
		mAdapter = new AnswerAdapter(this, mList);
		mAdapter.setOnItemclickCommentLister(this);
		list_view.setAdapter(mAdapter);
		ptl_layout.setPtrHandler(mPtlDefault2);
		cb_attention.setOnClickListener(this);
		btn_answer.setOnClickListener(this);
		list_view.setOnItemClickListener(this);
		// The bottom bar with the follow checkbox and answer button is hidden when isLouzhu
		// returns true for this question.
		if (mRequirementBean.isLouzhu(this)) {
			layout_botoom.setVisibility(View.GONE);
		} else {
			layout_botoom.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs only on the change from logged out to logged in, such as after coming back from
		// LoginActivity; it reloads the detail and the answers from page 1 and recomputes the
		// adapter's isLouzhu flag.
		if (UserBean.isLogin(this) && !isLogin) {
			pageNum = 1;
			getRequirmentDetail();
			mAdapter.setIslouzhu(mRequirementBean.isLouzhu(this));
			mAdapter.notifyDataSetChanged();
			isLogin = true;
		}

	}

	private void showData() {

		if (mRequirementBean != null) {
			if (mRequirementBean.createUser != null) {
				tv_name.setText(mRequirementBean.createUser.nickName);
				if (!TextUtils.isEmpty(mRequirementBean.createUser.avatar)) {
					ImageUtil.displayImage(this,
							mRequirementBean.createUser.avatar, iv_photo);
				}
			} else {
				ImageUtil.displayImage(this,
						"", iv_photo);
			}

			tv_content.setText(mRequirementBean.title);
			tv_detail.setText(mRequirementBean.description);
			// payFeeType 1 gives the "点" suffix and any other value gives "元"; a fee of 20 with
			// payFeeType 1 shows "20点".
			if (mRequirementBean.payFeeType == 1) {
				tv_price.setText(mRequirementBean.fee + "点");
			} else {
				tv_price.setText(mRequirementBean.fee + "元");
			}
			ArrayList<ImageInfo> imageInfo = new ArrayList<>();
			// A null imageUrls leaves the grid with an empty list rather than null.
			if (mRequirementBean.imageUrls != null) {
				imageInfo.addAll(mRequirementBean.imageUrls);
			}
			tv_time.setText(mRequirementBean.getTimeElapse());
			tv_browser.setText(mRequirementBean.viewCount+"次浏览");
			tv_location.setText(mRequirementBean.city);

			NineGridViewClickAdapter adapter = new NineGridViewClickAdapter(
					this, imageInfo);
			nineGrid.setAdapter(adapter);
			// The checkbox takes the server's collect state each time the detail loads.
			cb_attention.setChecked(mRequirementBean.isCollect);
			mAdapter.setIslouzhu(mRequirementBean.isLouzhu(this));
			mAdapter.notifyDataSetChanged();
		}
	}

	private void getRequirmentDetail() {
		showLoading();
		RequestParams params = new RequestParams();
		params.add("id", mRequirementBean.id + "");
		HttpClients.getInstance(this).getRequirementDetail(params,
				new JSONHttpResponseHandler<RequirementBean>(this,
						RequirementBean.class, DETAILCODE));
	}

	private void getAnswer() {

		// After each page pageNum is set to entity.next; null there means no further page, so
		// load-more only shows a toast and ends the refresh animation.
		if (pageNum != null) {
			RequestParams params = new RequestParams();
			params.add("page", pageNum + "");
			params.add("id", mRequirementBean.id + "");
			HttpClients.getInstance(this).getAnswer(params,
					new JSONHttpResponseHandler<CommentsEntity>(this,
							CommentsEntity.class, LISTCODE));
		} else {
			PromptManager.showToast(this, "没有更多数据");
			ptl_layout.refreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cb_attention:
			// By the time onClick runs, the click has already toggled the checkbox, so checked
			// means follow and unchecked means unfollow; the request result later keeps or reverts
			// this state.
			if (UserBean.isLogin(this)) {
				if (cb_attention.isChecked()) {
					attentionService();
				} else {
					cancelFollow();
				}
			} else {

				changeView(LoginActivity.class, null);
				// A logged-out user is sent to login, and the box is unchecked again because no
				// follow request was made.
				cb_attention.setChecked(false);
			}
			break;
		case R.id.btn_answer:
			if (UserBean.isLogin(this)) {
				if(UserBean.isPermission(this)){
					// answerCount is checked here and raised by one in onActivityResult after each
					// successful answer, so once three answers are in, answerCount is 3 and only
					// the toast shows.
					if (mRequirementBean.answerCount >= 3) {
						PromptManager.showToast(this, "同一个问题只能回答3次");
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("RequirementBean",
								mRequirementBean);
						// Request code 4 is the one handled in onActivityResult.
						changeViewForResult(AnswerActivity.class,
								bundle, 4);
					}

				}else{
					PromptManager.showToast(this,"不能应答,请升级您的角色");
				}
			} else {
				changeView(LoginActivity.class, null);
			}
			break;
		}
	}

	// 关注问题
	private void attentionService() {
		SimpleHUD.showLoadingMessage(this, true);
		RequestParams params = new RequestParams();
		params.add("refId", mRequirementBean.id + "");
		params.add("refType", "1");
		HttpClients.getInstance(this).attentionService(
				params,
				new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class,
						ATTENTION));
	}

	// 略过问题
	private void noAnswer() {
		SimpleHUD.showLoadingMessage(this, true);
		RequestParams params = new RequestParams();
		params.add("id", mRequirementBean.id + "");
		HttpClients.getInstance(this).noAnswer(
				params,
				new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class,
						NOANSWER));
	}

	// 取消关注问题
	private void cancelFollow() {
		SimpleHUD.showLoadingMessage(this, true);
		RequestParams params = new RequestParams();
		params.add("refId", mRequirementBean.id + "");
		params.add("refType", "1");
		HttpClients.getInstance(this).cancelFollow(
				params,
				new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class,
						CANCEL));
	}

	@Override
	public void onSuccess(int what, int status, String responeString,
			BaseBean bean) {
		super.onSuccess(what, status, responeString, bean);
		if (what == LISTCODE) {
			ptl_layout.refreshComplete();
			CommentsEntity entity = (CommentsEntity) bean;

			// Page 1 clears the list, so a refresh replaces the answers while later pages append;
			// pageNum then becomes entity.next for the next load.
			if (pageNum == 1) {
				mList.clear();
			}

			mList.addAll(entity.results);
			mAdapter.notifyDataSetChanged();
			pageNum = entity.next;
		} else if (what == DETAILCODE) {
			// The answer request is sent before the bean is replaced, which is fine because both
			// beans have the same id.
			getAnswer();
			mRequirementBean = (RequirementBean) bean;
			showData();

		} else if (what == COMMENT) {
			if (mCurrentPoistion != -1) {
				// The tagged bean already holds the comment added in onClickPublish, so putting it
				// back at mCurrentPoistion makes the list show the reply.
				mList.set(mCurrentPoistion, (CommentsBean) list_view.getTag());
				mAdapter.notifyDataSetChanged();
			}

		} else if (what == ACCPECT || what == NOANSWER) {

			// Accepting an answer and skipping the question both close this screen and report
			// isAccpect to the caller.
			Intent intent = new Intent();
			intent.putExtra("isAccpect", true);
			setResult(RESULT_OK, intent);
			finish();

		} else if (what == ATTENTION || what == CANCEL) {
			// On success the checkbox stays as the user left it, so its state picks the toast and
			// is returned to the caller as isCollect.
			if (cb_attention.isChecked()) {
				PromptManager.showToast(this, "关注成功");
			} else {
				PromptManager.showToast(this, "已取消");
			}
			Intent intent = new Intent();
			intent.putExtra("isCollect", cb_attention.isChecked());
			setResult(RESULT_OK, intent);

		}

	}

	@Override
	public void onFail(int what, int status, String responeString,
			AppException ex) {
		super.onFail(what, status, responeString, ex);
		if (what == LISTCODE) {
			ptl_layout.refreshComplete();
		} else if (what == DETAILCODE) {
			// A failed detail load shows an error view whose click sends the same request again.
			showError(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getRequirmentDetail();
				}
			});
		} else if (what == ATTENTION || what == CANCEL) {
			// On failure the checkbox is flipped back to its state before the click.
			cb_attention.setChecked(!cb_attention.isChecked());
		} else if (what == COMMENT) {
			// The local comment added in onClickPublish was not sent, so it is taken off again.
			CommentsBean temp = (CommentsBean) list_view.getTag();
			if (temp != null && !temp.comments.isEmpty()) {
				temp.comments.remove(temp.comments.size() - 1);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private PtrDefaultHandler2 mPtlDefault2 = new PtrDefaultHandler2() {

		@Override
		public void onLoadMoreBegin(PtrFrameLayout frame) {
			getAnswer();
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// Refresh starts again from page 1 so that onSuccess clears the list; load-more keeps
			// the pageNum stored from the last response.
			pageNum = 1;
			getAnswer();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Tapping an answer opens the reply dialog only when isLouzhu returns true.
		if (mRequirementBean.isLouzhu(this)) {
			// Position 0 is the header view, so i is -1 there and is ignored; position 3 maps to
			// mList index 2.
			int i = position - 1;
			if (i != -1) {
				CommentsBean commentsBean = mList.get(i);
				// An answer that already has a comment only gets a toast, so this path allows one
				// reply per answer.
				if (commentsBean.comments.size() == 0) {
					list_view.setTag(commentsBean);
					mCurrentPoistion = i;
					showDialogComment(commentsBean);
				} else {
					PromptManager.showToast(this, "已经回复过了");
				}

			}
		}

	}

	@Override
	public void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible) {
		// Hiding the soft keyboard also closes the reply dialog.
		if (!visible) {
			if (commentDialog != null && commentDialog.isShowing()) {
				commentDialog.dismiss();
			}
		}
	}

	private void showDialogComment(final CommentsBean commentsBean) {
		// Any dialog already open is closed first, so only one is shown at a time.
		if (commentDialog != null && commentDialog.isShowing()) {
			commentDialog.dismiss();
		}
		commentDialog = new CommentDialog(this, "回复" + commentsBean.createUser.nickName,
				new CommentDialog.CommentDialogListener() {
					@Override
					public void onShow(int[] location) {

					}

					@Override
					public void onDismiss() {

					}

					@Override
					public void onClickPublish(Dialog dialog, EditText editText,
											   TextView sendButton) {
						String content = editText.getText().toString();
						if (!TextUtils.isEmpty(content)) {
							// The comment is added to the tagged bean before the request is sent,
							// so the list shows it at once; onFail for COMMENT removes the last
							// comment again, and the request is sent with the id of the answer
							// this dialog was opened for.
							CommentsBean temp = (CommentsBean) list_view.getTag();
							temp.comments.add(CommentsBean
									.createTempComment(QuestionActivity.this, content));
							list_view.setTag(temp);
							addCreateComment(commentsBean.id, editText.getText()
									.toString());

						} else {
							PromptManager.showToast(getApplicationContext(),
									"回复内容不能为空");
						}

					}
				});
		commentDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 4:
				// Coming back from AnswerActivity with RESULT_OK reloads the answers from page 1
				// and counts the new answer toward the limit checked in onClick.
				mPtlDefault2.onRefreshBegin(ptl_layout);
				mRequirementBean.answerCount++;
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 添加回复
	 */
	private void addCreateComment(String id, String text) {
		SimpleHUD.showLoadingMessage(this, true);
		RequestParams params = new RequestParams();
		params.add("requirementReplyId", String.valueOf(id));
		params.add("description", text);
		HttpClients.getInstance(this).addCreateComment(params,
				new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class,
						COMMENT));
	}

	private void accept(String id) {
		SimpleHUD.showLoadingMessage(this, true);
		RequestParams params = new RequestParams();
		params.add("requirementId", mRequirementBean.id);
		params.add("replyId", String.valueOf(id));
		HttpClients.getInstance(this).accept(params,
				new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class,
						ACCPECT));
	}

	@Override
	public void onAcceptClick(final int postion, final CommentsBean bean) {
		UIAlertView.showAlertView(this, "温馨提示", "采纳答案即会付款给应答方",
				new String[] { "否", "是" }, new UIAlertView.OnAlertViewClickListener() {
					@Override
					public void OnAlertViewClick(int index) {
						// The second button has index 1, so only it sends the accept request;
						// index 0 closes the alert without a request.
						switch (index) {
						case 1:
							accept(bean.id);
							break;
						case 0:
							break;
						}
					}
				});
	}

	@Override
	public void onReplyClick(int postion, CommentsBean bean) {
		// Unlike onItemClick, this path doesn't check whether the answer already has a comment
		// before opening the dialog.
		mCurrentPoistion = postion;
		list_view.setTag(bean);
		showDialogComment(bean);
	}

	@Override
	public void onAnswer(int postion, CommentsBean bean) {
		// The position and bean are ignored; on success the screen closes the same way as after an
		// accept.
		noAnswer();
	}
}
