/*
 * Shows a paged list of messages from the server with pull-to-refresh and load-more, and opens a
 * detail screen when a row is tapped. Every fetch goes through getMessage, which sends the
 * inherited pageNum as the page parameter. The response arrives in onSuccess, which replaces the
 * list for page 1 and appends any later page. It then stores the server's next page number back
 * into pageNum, so a null value stops further loading. onResume and a pull to refresh both reset
 * pageNum to 1 first.
 */
package com.elsatro.service.ui.messages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.MessageAdapter;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.MessageBean;
import com.elsatro.service.bean.entity.MessageEntity;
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

public class MessageListFragment extends ElsaTroBaseFragment implements AdapterView.OnItemClickListener {

    private PtrClassicFrameLayout ptrframelayout;
    private ListView lv_message;
    private MessageAdapter mAdapter;
    private List<MessageBean> mList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused when the fragment's view is recreated,
        // so initView runs only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message_list, null);
            initView(rootView);
        }
        // A reused rootView may still be attached to its previous container, so it is detached
        // first, because a view that already has a parent cannot be returned and added again.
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
                getMessage(); //回到顶部自动调用
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getMessage();//回滚到底部自动调用
            }
        });
        lv_message = (ListView) view.findViewById(R.id.lv_message);
        // mList is the adapter's backing list, so onSuccess changes it in place and calls
        // notifyDataSetChanged instead of building a new adapter.
        mList = new ArrayList<>();
        mAdapter = new MessageAdapter(getActivity(), mList);
        lv_message.setAdapter(mAdapter);
        lv_message.setOnItemClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        pageNum = 1;
        getMessage();
    }

    private void getMessage() {
        // A null pageNum means the last response named no next page, so the spinner is stopped and
        // a toast shown instead of sending a request.
        if (pageNum != null) {
            RequestParams params = new RequestParams();
            params.put("page", pageNum);
            // The handler is given this fragment, so the parsed MessageEntity comes back through
            // onSuccess.
            HttpClients.getInstance(getActivity()).getMessageList(params, new JSONHttpResponseHandler<MessageEntity>(this, MessageEntity.class));
        } else {
            ptrframelayout.refreshComplete();
            PromptManager.showToast(getActivity(), getResources().getString(R.string.non_more));
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        ptrframelayout.refreshComplete();
        // Page 1 results replace the list and later pages are appended; for example, pageNum 1
        // clears the list and adds the first results, then next = 2 makes the following load-more
        // append page 2.
        if (pageNum != null && pageNum == 1) {
            mList.clear();
        }
        MessageEntity entity = (MessageEntity) bean;
        pageNum = entity.next;
        mList.addAll(entity.results);
        mAdapter.notifyDataSetChanged();
        MainActivity activity = (MainActivity) getActivity();
        activity.isHiddenMessageTip(false);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped bean is passed serialised in the bundle under the key MESSAGEBENA.
        MessageBean messageBean = mList.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("MESSAGEBENA", messageBean);
        changeView(MessageDetailActivity.class, bundle);
    }
}
