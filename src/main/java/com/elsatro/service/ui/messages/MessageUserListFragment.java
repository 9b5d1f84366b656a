/*
 * Shows a paged list of user conversations with pull-to-refresh and load-more, opens a chat screen
 * for a tapped row and applies that screen's collect flag when it returns. getUserMessage sends
 * the inherited pageNum, and onSuccess or onFail ends that request. onSuccess replaces the list
 * for page 1, appends later pages and stores the server's next page. The loading and reloadPending
 * flags keep one page request outstanding at a time, and a page-1 reload asked for during a
 * request starts from whichever callback ends it. currentPosition records the tapped row so
 * onActivityResult can update that bean.
 */
package com.elsatro.service.ui.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.MessageUserAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.UserMessageBean;
import com.elsatro.service.bean.entity.UserMessageEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageUserListFragment extends ElsaTroBaseFragment implements AdapterView.OnItemClickListener {

    private PtrClassicFrameLayout ptrframelayout;
    private ListView lv_message;
    private MessageUserAdapter mAdapter;
    private List<UserMessageBean> mList;
    /**
     * Request code that onActivityResult matches to recognise the chat screen's result.
     */
    private final int REQUEST_CODE = 20;
    /**
     * Stays -1 until a row is tapped.
     */
    private int currentPosition = -1;
    // Only one page request is in flight at a time; a page-1 reload asked for meanwhile is run
    // once the current response arrives.
    private boolean loading;
    private boolean reloadPending;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once, then reused when the fragment's view is
        // recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message_list, null);
            initView(rootView);
        }
        // A reused rootView may still belong to its old container and must be detached before it
        // is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View view) {
        ptrframelayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrframelayout);
        ptrframelayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 1;
                getUserMessage(); //回到顶部自动调用
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getUserMessage();//回滚到底部自动调用
            }
        });
        lv_message = (ListView) view.findViewById(R.id.lv_message);
        mList = new ArrayList<>();
        mAdapter = new MessageUserAdapter(getActivity(), mList);
        lv_message.setAdapter(mAdapter);
        lv_message.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        pageNum = 1;
        getUserMessage();
    }

    private void getUserMessage() {
        if (pageNum != null) {
            // While a request is outstanding, a load-more is dropped, but a page-1 request is
            // remembered. Example: page 2 is loading, the user pulls down so pageNum becomes 1,
            // reloadPending is set, and the page-2 response then starts a fresh page-1 fetch.
            if (loading) {
                if (pageNum == 1) {
                    reloadPending = true;
                }
                return;
            }
            // Set before sending so any call made before the response sees a request in flight.
            loading = true;
            RequestParams params = new RequestParams();
            params.put("page", pageNum);
            HttpClients.getInstance(getActivity()).getUserMessage(params, new JSONHttpResponseHandler<UserMessageEntity>(this, UserMessageEntity.class));
        } else {
            ptrframelayout.refreshComplete();
            PromptManager.showToast(getActivity(), getResources().getString(R.string.non_more));
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        ptrframelayout.refreshComplete();
        // Cleared before the pending check so the reissued getUserMessage call is not turned away
        // by its own guard.
        loading = false;
        if (reloadPending) {
            reloadPending = false;
            pageNum = 1;
            getUserMessage();
            // This response belongs to the superseded request, so it is dropped instead of being
            // added to the list.
            return;
        }
        // Only a page-1 response clears the list; later pages append to it.
        if (pageNum != null && pageNum == 1) {
            mList.clear();
        }
        UserMessageEntity entity = (UserMessageEntity) bean;
        // pageNum takes the server's next value, and null makes the next load-more show the
        // no-more toast.
        pageNum = entity.next;
        mList.addAll(entity.results);
        mAdapter.notifyDataSetChanged();

        MainActivity activity = (MainActivity) getActivity();
        activity.isHiddenMessageTip(false);
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        ptrframelayout.refreshComplete();
        loading = false;
        // A failure also ends the request and still runs a deferred page-1 reload; otherwise
        // pageNum keeps its value, so a later load-more asks for the same page again.
        if (reloadPending) {
            reloadPending = false;
            pageNum = 1;
            getUserMessage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // onActivityResult reads mList at this index, so it relies on the row still being at this
        // position when the chat screen returns.
        currentPosition = position;
        Bundle bundle = new Bundle();
        bundle.putSerializable("userBean", mList.get(position));
        changeViewForResult(ChattingActivity.class, bundle, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK return is applied: the isCollect extra, false if absent, is
                // copied onto the bean at currentPosition and the list is redrawn.
                boolean b = data.getBooleanExtra("isCollect", false);
                UserMessageBean userMessageBean = mList.get(currentPosition);
                userMessageBean.isCollect = b;
                mAdapter.notifyDataSetChanged();
            }

        }
    }
}
