/*
 * Shows one requirement with its paged list of replies, and lets the user reply to a reply, accept
 * one or mark the requirement as unanswered. onCreate reads the requirement from the intent and
 * requests its detail; that response redraws the header and starts the first fetch of replies,
 * which then page through the inherited pageNum. Each request passes a code to the shared handler,
 * and onSuccess and onFail branch on it. A reply to a reply is shown at once: the reply bean is
 * parked as the list view's tag and gets a temporary comment before sending, then is written back
 * into the list on success or has that comment removed on failure.
 */
package com.elsatro.service.ui.personal;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.AnswerAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CommentsBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.entity.CommentsEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.found.CommentDialog;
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

public class AnswerDetailActivity extends ElsaTroBaseActivity implements DensityUtil.OnSoftKeyboardChangeListener
        , AdapterView.OnItemClickListener, AnswerAdapter.OnItemclickCommentLister {

    private NineGridView nineGrid;
    private TextView tv_content;
    private TextView tv_detail;
    private TextView tv_name;
    private TextView tv_price;
    private ImageView iv_photo;
    private TextView tv_time;
    private TextView tv_address;
    private ListView lv_listview;
    private RequirementBean mRequirementBean;
    private AnswerAdapter mAdapter;
    private List<CommentsBean> commentsBeans;
    /**
     * Request codes handed to each JSONHttpResponseHandler and returned as what, so the shared
     * onSuccess and onFail can tell the responses apart.
     */
    private final int DETAILCODE = 2;
    private final int LISTCODE = 3;
    private final int COMMENT = 5;
    private final int ACCPECT = 6;
    private final int NOANSWER = 7;
    private PtrClassicFrameLayout ptl_layout;
    private CommentDialog commentDialog;
    /**
     * Index into commentsBeans of the reply being answered or accepted; -1 means none, which the
     * COMMENT success branch checks before writing back.
     */
    private int mCurrentPoistion = -1;
    /**
     * Read from the intent; when true, a row tap never opens the reply dialog, and the adapter is
     * told through setIsFinal.
     */
    private boolean isFinal;
    private TextView tv_role;
    private TextView tv_status;
    private TextView tv_reason;
    private TextView tv_location;
    private TextView tv_browser;
    private TextView tv_noanwer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_detail);
        DensityUtil.observeSoftKeyboard(this, this);
        setTitle("应答列表");
        // Both values come from the bundle stored under the key bundle; this bean supplies the id
        // and isLouzhu until the detail response replaces it.
        mRequirementBean = (RequirementBean) getIntent().getBundleExtra("bundle").getSerializable("RequirementBean");
        isFinal = getIntent().getBundleExtra("bundle").getBoolean("isFinal", false);
        commentsBeans = new ArrayList<>();
        initView();
        // Must follow initView, because ptl_layout is only assigned there.
        setLoadViewHelper(ptl_layout);
        getRequirmentDetail();
    }

    /**
     * 加载view
     */
    private void initView() {
        // The requirement header is inflated on its own and added as a list header, so every
        // ListView position is one more than its index in commentsBeans.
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
        tv_noanwer = (TextView) view.findViewById(R.id.tv_noanwer);
        ptl_layout = (PtrClassicFrameLayout) findViewById(R.id.ptl_layout);
        lv_listview = (ListView) findViewById(R.id.lv_service);
        lv_listview.setDivider(new ColorDrawable(Color.parseColor("#D3D3D3")));
        lv_listview.setDividerHeight(DensityUtil.dip2px(this, 1.0F));
        lv_listview.addHeaderView(view);
        ptl_layout.setPtrHandler(mPtlDefault);
        mAdapter = new AnswerAdapter(this, commentsBeans);
        // isLouzhu is evaluated once, on the intent's bean, before the detail response replaces
        // it.
        mAdapter.setIslouzhu(mRequirementBean.isLouzhu(this));
        mAdapter.setIsFinal(isFinal);
        mAdapter.setOnItemclickCommentLister(this);
        mAdapter.setType(1);
        lv_listview.setAdapter(mAdapter);
        lv_listview.setOnItemClickListener(this);
    }

    /**
     * 设置无应答
     */
    private void noAnswer() {
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        params.add("id", "" + mRequirementBean.id);
        HttpClients.getInstance(this).noAnswer(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, NOANSWER));
    }

    /**
     * 获取求助详情
     */
    private void getRequirmentDetail() {
        showLoading();
        RequestParams params = new RequestParams();
        params.add("id", "" + mRequirementBean.id);
        // Answered under DETAILCODE; the reply list is only requested after this succeeds.
        HttpClients.getInstance(this).getRequirementDetail(params, new JSONHttpResponseHandler<RequirementBean>(this, RequirementBean.class, DETAILCODE));
    }

    /**
     * 显示求助详情
     */
    private void showData() {
        if (null != mRequirementBean) {
            if (mRequirementBean.createUser != null) {
                tv_name.setText(mRequirementBean.createUser.nickName);
                if (!TextUtils.isEmpty(mRequirementBean.createUser.avatar)) {
                    ImageUtil.displayImage(this, mRequirementBean.createUser.avatar, iv_photo);
                }
            } else {
                ImageUtil.displayImage(this, "", iv_photo);
            }
            // Only status 4 shows tv_noanwer; any other status hides it.
            if (mRequirementBean.status == 4) {
                tv_noanwer.setVisibility(View.VISIBLE);
            } else {
                tv_noanwer.setVisibility(View.GONE);
            }
            tv_content.setText(mRequirementBean.title);
            tv_detail.setText(mRequirementBean.description);
            // payFeeType 1 shows the fee with the 点 suffix, and any other value shows it with 元.
            if (mRequirementBean.payFeeType == 1) {
                tv_price.setText(mRequirementBean.fee + "点");
            } else {
                tv_price.setText(mRequirementBean.fee + "元");
            }
            // A null imageUrls gives the grid an empty list instead of null.
            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            if (mRequirementBean.imageUrls != null) {
                imageInfo.addAll(mRequirementBean.imageUrls);
            }
            tv_time.setText(mRequirementBean.getTimeElapse());
            tv_browser.setText(mRequirementBean.viewCount + "次浏览");
            tv_location.setText(mRequirementBean.city);
            nineGrid.setAdapter(new NineGridViewClickAdapter(this, imageInfo));
        }
    }

    /**
     * 回复评论
     *
     * @param id
     */
    private void addCreateComment(String id, String content) {
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        params.add("requirementReplyId", String.valueOf(id));
        params.add("description", content);
        HttpClients.getInstance(this).addCreateComment(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, COMMENT));
    }

    /**
     * 采纳
     */
    private void accept(String replyId) {
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        params.add("requirementId", mRequirementBean.id);
        params.add("replyId", String.valueOf(replyId));
        HttpClients.getInstance(this).accept(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, ACCPECT));
    }

    /**
     * 获取回复列表
     */
    private void getAnswer() {
        // A null pageNum means the previous page named no next page, so the spinner is stopped and
        // no request is made.
        if (null != pageNum) {
            RequestParams params = new RequestParams();
            params.add("page", "" + pageNum);
            params.add("id", "" + mRequirementBean.id);
            HttpClients.getInstance(this).getAnswer(params, new JSONHttpResponseHandler<CommentsEntity>(this, CommentsEntity.class, LISTCODE));
        } else {
            PromptManager.showToast(this, "没有更多数据");
            ptl_layout.refreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isFinal && mRequirementBean.isLouzhu(this)) {
            // Position 0 is the header, so one is subtracted to index commentsBeans, and a header
            // tap becomes -1 and is ignored. Example: the first reply sits at list position 1 and
            // maps to index 0.
            position = position - 1;
            if (position != -1) {
                CommentsBean commentsBean = commentsBeans.get(position);
                // A row tap opens the dialog only for a reply with no comments yet; the bean is
                // stored as the list view's tag for the publish and result handlers.
                if (commentsBean.comments.size() == 0) {
                    lv_listview.setTag(commentsBean);
                    mCurrentPoistion = position;
                    showDialogComment(commentsBean);
                } else {
                    PromptManager.showToast(this, "已经回复过了");
                }
            }
        }
    }

    @Override
    public void onAcceptClick(final int postion, final CommentsBean bean) {
        UIAlertView.showAlertView(this, "温馨提示", "采纳答案即会付款给应答方", new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
            @Override
            public void OnAlertViewClick(int index) {
                // Only the second button, index 1, sends the accept request; any other choice
                // closes the alert and does nothing.
                switch (index) {
                    case 1:
                        mCurrentPoistion = postion;
                        accept(bean.id);
                        break;
                }
            }
        });

    }

    @Override
    public void onReplyClick(int postion, CommentsBean bean) {
        mCurrentPoistion = postion;
        lv_listview.setTag(bean);
        showDialogComment(bean);
    }

    @Override
    public void onAnswer(int postion, CommentsBean bean) {
        // position and bean are not used; the whole requirement is marked through noAnswer.
        noAnswer();
    }

    /**
     * 键盘监听作用
     *
     * @param softKeybardHeight
     * @param visible
     */
    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        // Hiding the soft keyboard also closes a reply dialog that is showing.
        if (!visible) {
            if (commentDialog != null) {
                if (commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
            }
        }
    }

    private void showDialogComment(final CommentsBean commentsBean) {
        // Any earlier dialog is closed first, so at most one reply dialog is showing.
        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
        }
        commentDialog = new CommentDialog(this, "回复" + commentsBean.createUser.nickName, new CommentDialog.CommentDialogListener() {
            @Override
            public void onShow(int[] inputViewCoordinatesOnScreen) {
            }

            @Override
            public void onClickPublish(Dialog dialog, EditText input, TextView tv_publish) {
                String content = input.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    // The tag holds the bean chosen when the dialog opened; a temporary comment is
                    // appended to it before sending, and the COMMENT failure branch removes the
                    // last comment again.
                    CommentsBean temp = (CommentsBean) lv_listview.getTag();
                    temp.comments.add(CommentsBean.createTempComment(AnswerDetailActivity.this, content));
                    lv_listview.setTag(temp);
                    // The request uses the captured bean's id, which is the same bean both callers
                    // placed in the tag.
                    addCreateComment(commentsBean.id, input.getText().toString());
                } else {
                    PromptManager.showToast(getApplicationContext(), "回复内容不能为空");
                }
            }

            @Override
            public void onDismiss() {
            }

        });
        commentDialog.show();
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);

        // LISTCODE: page 1 replaces the replies, later pages are appended, and pageNum takes the
        // server's next value.
        if (what == LISTCODE) {
            ptl_layout.refreshComplete();
            CommentsEntity entity = (CommentsEntity) bean;
            if (pageNum == 1) {
                commentsBeans.clear();
            }
            commentsBeans.addAll(entity.results);
            mAdapter.notifyDataSetChanged();
            pageNum = entity.next;
        } else if (what == COMMENT) {
            // The tag bean, now holding the temporary comment, is written back at the remembered
            // index and the list is redrawn.
            if (mCurrentPoistion != -1) {
                commentsBeans.set(mCurrentPoistion, (CommentsBean) lv_listview.getTag());
                mAdapter.notifyDataSetChanged();
            }
        } else if (what == ACCPECT || what == NOANSWER) {
            // An accept or no-answer success closes the screen with RESULT_OK, so the caller can
            // react.
            setResult(Activity.RESULT_OK);
            finish();
        } else if (what == DETAILCODE) {
            // The reply list starts loading only once the detail has arrived, and the returned
            // bean replaces the intent's copy before the header is drawn.
            getAnswer();
            mRequirementBean = (RequirementBean) bean;
            showData();
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // Every failure stops the pull spinner, whichever request it was.
        ptl_layout.refreshComplete();
        if (what == DETAILCODE) {
            // A failed detail load shows an error view, and clicking it retries the detail
            // request.
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRequirmentDetail();
                }
            });
        } else if (what == COMMENT) {
            CommentsBean temp = (CommentsBean) lv_listview.getTag();
            // Removes the temporary comment added in onClickPublish; the check skips a missing tag
            // or an empty comment list.
            if (temp != null && !temp.comments.isEmpty()) {
                temp.comments.remove(temp.comments.size() - 1);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A pull down resets to page 1 and reloads the replies, while a pull up loads pageNum as the
     * last list response left it.
     */
    public PtrDefaultHandler2 mPtlDefault = new PtrDefaultHandler2() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            pageNum = 1;
            getAnswer(); //回到顶部自动调用
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            getAnswer();//回滚到底部自动调用
        }
    };
}
