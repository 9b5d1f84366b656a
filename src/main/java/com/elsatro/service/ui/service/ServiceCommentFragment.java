/*
 * Lists the consultations and comments left on a service, pages through them, and lets the
 * service's owner reply once to each. onCreateView reads the ServiceBean argument and loads page
 * 1. Each GET_COMMENTS reply appends results and stores the server's next page in pageNum, and a
 * null pageNum stops further loading. A reply shows at once: the clicked CommentsBean is kept as
 * lv_service's tag and a temporary reply is added to it. The COMMENT response then writes that
 * bean back at mCurrentPoistion, or on failure removes the temporary reply.
 */
package com.elsatro.service.ui.service;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.AnswerAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CommentsBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.CommentsEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.found.CommentDialog;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ListviewUtils;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ServiceCommentFragment extends ElsaTroBaseFragment implements AdapterView.OnItemClickListener, DensityUtil.OnSoftKeyboardChangeListener {
    private ServiceBean bean;
    private ListView lv_service;
    private PtrClassicFrameLayout ptl_layout;
    /**
     * Request codes returned as `what`, so onSuccess and onFail can tell the list fetch from the
     * reply post.
     */
    private final int GET_COMMENTS = 1;
    private final int COMMENT = 2;
    private AnswerAdapter mAdapter;
    private List<CommentsBean> list_data = new ArrayList<>();
    /**
     * Index of the comment being replied to. -1 means none has been chosen, and onSuccess skips
     * the write-back then.
     */
    private int mCurrentPoistion = -1;
    private CommentDialog commentDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service_comment, null);
        initView(rootView);
        // Registers this fragment so onSoftKeyBoardChange can close the reply dialog when the
        // keyboard hides.
        DensityUtil.observeSoftKeyboard(getActivity(),this);
        setLoadViewHelper(ptl_layout);
        // Starts paging at page 1 so the first reply clears list_data before filling it.
        pageNum = 1;
        getData();
        return rootView;
    }

    private void initView(View rootView) {
        bean = (ServiceBean) getArguments().getSerializable("ServiceBean");
        LogUtils.info("svc_tag", "参数=" + bean.title);
        lv_service = (ListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        lv_service.setDivider(getResources().getDrawable(R.color.line_bg));
        lv_service.setDividerHeight(2);
        ptl_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptl_layout);

        mAdapter = new AnswerAdapter(getActivity(),  list_data);
        mAdapter.setType(2);
        mAdapter.setIsFinal(true);
        lv_service.setAdapter(mAdapter);
        ptl_layout.setPtrHandler(ptrDefaultHandler2);

        lv_service.setOnItemClickListener(this);
        // The ListView shows this text while list_data is empty.
        ListviewUtils.setEmptyViewText(getActivity(), lv_service, "暂时没有收到留言与咨询");
    }

    /**
     * checkCanDoRefresh declines pull-down, so paging is driven by load-more. Each load-more
     * fetches the page held in pageNum.
     */
    PtrDefaultHandler2 ptrDefaultHandler2 = new PtrDefaultHandler2() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return false;
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            getData();
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            pageNum = 1;
            getData();
        }
    };

    /**
     * pageNum holds the next page from the last reply. When it is null the end has been reached,
     * so a toast is shown and the pull animation ends instead of a request being sent.
     */
    private void getData() {
        if (bean != null) {
            if(pageNum != null) {
                RequestParams params = new RequestParams();
                params.add("page", "" + pageNum);
                params.add("id", bean.id);
                HttpClients.getInstance(getActivity()).getServiceComments(params, new JSONHttpResponseHandler<BaseBean>(this, CommentsEntity.class,
                        GET_COMMENTS));
            }else {
                PromptManager.showToast(getActivity(),"已经没有数据了");
                ptl_layout.refreshComplete();
            }
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what,status,responeString,bean);
        if (what == GET_COMMENTS) {
            ptl_layout.refreshComplete();
            CommentsEntity entity = (CommentsEntity) bean;
            if (pageNum != null && pageNum == 1) {
                list_data.clear();
            }
            list_data.addAll(entity.results);
            LogUtils.info("dev_tag", "评论数量" + list_data.size());
            mAdapter.notifyDataSetChanged();
            // The server's next page becomes the following request's page. A page-1 reply with
            // next 2 makes the next load-more ask for page 2; a null next makes getData report no
            // more data.
            pageNum = entity.next;
        } else if (what == COMMENT) {
            if (mCurrentPoistion != -1) {
                // The tagged bean already carries the temporary reply. Putting it back at the
                // stored index and notifying shows the reply as posted.
                list_data.set(mCurrentPoistion, (CommentsBean) lv_service.getTag());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        if (what == GET_COMMENTS) {
            // A failed list load shows an error view whose click shows loading and retries the
            // same page.
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    getData();
                }
            });
        } else if (what == COMMENT) {
            CommentsBean temp = (CommentsBean) lv_service.getTag();
            if (temp != null && temp.comments != null && !temp.comments.isEmpty()) {
                // Drops the temporary reply added in onClickPublish, which is the last entry, so
                // the failed reply disappears from the list.
                temp.comments.remove(temp.comments.size() - 1);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommentsBean commentsBean = list_data.get(position);
        // Only the service's owner, as judged by UserBean.isSelf with the service's userId, can
        // reply; clicks by other users do nothing.
        if (UserBean.isSelf(getActivity(), bean.userId)) {
            mCurrentPoistion = position;
            lv_service.setTag(commentsBean);
            // Each comment takes one reply: the dialog opens only when the comment has none.
            if (commentsBean.comments == null || commentsBean.comments.size() == 0) {
                showDialogComment(commentsBean);
            } else {
                PromptManager.showToast(getActivity(), "已经回复过了");
            }
        }
    }
    private void showDialogComment(final CommentsBean commentsBean) {
        // Closes any dialog still showing so only one reply dialog exists at a time.
        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
        }
        // Falls back to an empty name when the comment has no createUser, which leaves the title
        // as "回复" alone.
        String nickName = "";
        if(commentsBean.createUser !=null){
            nickName = commentsBean.createUser.nickName;
        }
        commentDialog = new CommentDialog(getActivity(), "回复"+nickName, new CommentDialog.CommentDialogListener() {

            @Override
            public void onShow(int[] inputViewCoordinatesOnScreen) {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onClickPublish(Dialog dialog, EditText input, TextView btn) {
                String content = input.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    // The reply is added to the bean held in the tag before the request is sent,
                    // so the list can show it before the server answers. onSuccess or onFail later
                    // keeps or removes it.
                    CommentsBean temp = (CommentsBean)lv_service.getTag();
                    if (temp.comments == null) {
                        temp.comments = new ArrayList<>();
                    }
                    temp.comments.add(CommentsBean.createTempComment(getActivity(),content));
                    lv_service.setTag(temp);
                    // Posts using the id of the comment the dialog was opened for.
                    addServiceComment(commentsBean.id,input.getText().toString());
                } else {
                    PromptManager.showToast(getActivity(), "回复内容不能为空");
                }
            }
        });
        commentDialog.show();
    }

    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        // Hiding the keyboard also dismisses the reply dialog.
        if(!visible){
            if(commentDialog != null && commentDialog.isShowing()){
                commentDialog.dismiss();
            }
        }
    }
    /**
     * Shows a loading HUD and posts the reply; the result comes back through onSuccess or onFail
     * with COMMENT.
     */
    private void addServiceComment(String id, String text) {
        SimpleHUD.showLoadingMessage(getActivity(), true);
        RequestParams params = new RequestParams();
        params.add("commentId", String.valueOf(id));
        params.add("description", text);
        HttpClients.getInstance(getActivity()).addSeriveComment(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, COMMENT));
    }
}
