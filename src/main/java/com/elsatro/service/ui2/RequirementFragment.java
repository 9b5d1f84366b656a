/*
 * Hosts the question-asking entry screen, with four tiles that open the publish, found, with-me
 * and listener screens, plus an unread badge and a listener count. The view is inflated once and
 * kept in rootView across view recreations. Each onResume asks the server for counts when a user
 * is cached, and onSuccess reads listenerCount from the raw response. The badge number arrives
 * from outside through setCount.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CountBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.widget.MsgView;
import com.elsatro.service.widget.UnreadMsgUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *我要提问
 *
 */
public class RequirementFragment extends ElsaTroBaseFragment {

    private MsgView msg_view;
    private LinearLayout layout_requirement;
    private LinearLayout layout_found;
    private LinearLayout layout_we;
    private LinearLayout layout_listenr;
    private TextView tv_requirement_number;
    private TextView tv_listener_number;
    private TextView tv_found;
    private TextView tv_we;
    private TextView tv_listenr;
    private TextView tv_requirement;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the fragment's view is recreated; it is first detached
        // from any previous parent, since Android refuses to add a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_requirement, null);
            initView(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        msg_view = (MsgView) rootView.findViewById(R.id.msg_view);
        layout_requirement = (LinearLayout) rootView.findViewById(R.id.layout_requirement);
        layout_found = (LinearLayout) rootView.findViewById(R.id.layout_found);
        layout_we = (LinearLayout) rootView.findViewById(R.id.layout_we);
        layout_listenr = (LinearLayout) rootView.findViewById(R.id.layout_listenr);
        tv_requirement_number = (TextView) rootView.findViewById(R.id.tv_requirement_number);
        tv_listener_number = (TextView) rootView.findViewById(R.id.tv_listener_number);

        layout_requirement.setOnClickListener(this);
        layout_found.setOnClickListener(this);
        layout_we.setOnClickListener(this);
        layout_listenr.setOnClickListener(this);
        // The badge starts at 0 until setCount delivers a real number.
        UnreadMsgUtils.show(msg_view, 0);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Counts are requested only for a cached user; without one the listener text keeps its
        // layout value. The host must be MainActivity, because onResume casts to it to select menu
        // item 0.
        UserBean mUserBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");
        if (mUserBean != null) {
            HttpClients.getInstance(getActivity()).getRequirementCount(new RequestParams(), new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class));
        }
        ((MainActivity) getActivity()).updateMenu(0);
    }
    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        LogUtils.info("appdev", "bean=" + responeString);
        // Parses the raw response rather than the bean; a missing listenerCount key or malformed
        // JSON is caught and printed, leaving the text unchanged.
        if (!TextUtils.isEmpty(responeString)) {

            try {
                JSONObject object = new JSONObject(responeString);

                tv_listener_number.setText("共有" + object.getString("listenerCount") + "个小偏好");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from outside with fresh counts; the null checks skip the update when the view is not
     * built yet or no counts are given.
     */
    public void setCount(CountBean countBean) {
        if (msg_view != null && countBean != null) {
            UnreadMsgUtils.show(msg_view, countBean.requirementCount);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_requirement:
                // Users with permission go straight to publishing, while others are sent to
                // SjroleActivity first.
                if (UserBean.isPermission(getActivity())) {
                    changeView(PublishRequirementsActivity.class,null);
                }else{
                    changeView(SjroleActivity.class,null);
                }

                break;
            case R.id.layout_found:
                changeView(FoundActivity.class,null);
                break;
            case R.id.layout_we:
                changeView(WithMeActivity.class,null);
                break;
            case R.id.layout_listenr:
                changeView(ListenerActivity.class,null);
                break;
            default:
                break;
        }
    }
}
