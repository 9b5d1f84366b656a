/*
 * A step of the role application flow hosted by AppleRoleManagerActivity, listing four agreements
 * with checkboxes. Tapping a title opens AgreementActivity for result with a URL built from urls,
 * payType and the applicant's name and ID number; RESULT_OK ticks the checkbox tagged with that
 * index. Next moves the host to fragment 3 only when the required boxes are checked, and AGENT
 * requires one row more than the other roles. The previous button either returns to fragment 0 or
 * cancels the order over the network, finishing the host on success.
 */
package com.elsatro.service.ui.apply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

public class AgreementFragment extends ElsaTroBaseFragment{
    /**
     * Kept across onCreateView calls so the inflated views and their checked state survive the
     * fragment being re-shown.
     */
    private View rootView;
    private Button btn_pervious, btn_next;
    private LinearLayout layout_proto, layout_agent;
    private TextView tv_statement, tv_inform, tv_cooperation, tv_train;
    private CheckBox cb_statement, cb_inform, cb_cooperation, cb_train;
    private OrderBean requestParaBean;
    private final int GET_ORDER_INFO = 17;
    /**
     * Request code for cancelOrder. onSuccess and onFail below do not branch on it.
     */
    private final int CANCEL = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_agreement, null);
            initView(rootView);
        }
        // A view can have only one parent, so the cached root is detached from its old container
        // before being returned again.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Index i matches urls[i], the checkbox tagged "i" and the request code used in changActivity.
     */
    private String[] titles = {"好帮手代付验证费协议", "好帮手身份验证协议", "好帮手会员注册协议", "好帮手发展专员告知书"};


    private void initView(View view) {
        // Requires the host to be AppleRoleManagerActivity; the cast fails under any other
        // activity.
        requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
        layout_proto = (LinearLayout) view.findViewById(R.id.layout_proto);
        cb_statement = (CheckBox) view.findViewById(R.id.cb_statement);
        cb_inform = (CheckBox) view.findViewById(R.id.cb_inform);
        cb_cooperation = (CheckBox) view.findViewById(R.id.cb_cooperation);
        cb_train = (CheckBox) view.findViewById(R.id.cb_train);
        btn_pervious = (Button) rootView.findViewById(R.id.btn_pervious);
        btn_next = (Button) rootView.findViewById(R.id.btn_next);
        tv_statement = (TextView) rootView.findViewById(R.id.tv_statement);
        tv_inform = (TextView) rootView.findViewById(R.id.tv_inform);
        tv_cooperation = (TextView) rootView.findViewById(R.id.tv_cooperation);
        tv_train = (TextView) rootView.findViewById(R.id.tv_train);
        layout_agent = (LinearLayout) rootView.findViewById(R.id.layout_agent);
        tv_statement.setOnClickListener(this);
        tv_inform.setOnClickListener(this);
        tv_cooperation.setOnClickListener(this);
        tv_train.setOnClickListener(this);
        btn_pervious.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        tv_statement.setText(titles[0]);
        tv_inform.setText(titles[1]);
        tv_cooperation.setText(titles[2]);
        tv_train.setText(titles[3]);
        // Maps role to payType (AGENT 3, SELLER 2, MEMBER 1). Any other role keeps the default 1
        // and leaves layout_agent as inflated.
        if (requestParaBean.applyRole.equals("AGENT")) {
            layout_agent.setVisibility(View.VISIBLE);
            payType = 3;
        }else if (requestParaBean.applyRole.equals("SELLER")) {
            layout_agent.setVisibility(View.GONE);
            payType = 2;
        }else if (requestParaBean.applyRole.equals("MEMBER")) {
            layout_agent.setVisibility(View.GONE);
            payType = 1;
        }
        if (requestParaBean.isCheck) {
            btn_pervious.setText("返回");
        }
        btn_pervious.setVisibility(View.GONE);
        view.findViewById(R.id.view_line).setVisibility(View.GONE);
    }

    /**
     * Walks the first `count` children of layout_proto, each expected to be a LinearLayout with
     * its CheckBox at index 0, and returns false at the first unchecked one. Roles other than
     * AGENT drop the last child. Example: with 4 rows, SELLER checks rows 0–2 only.
     */
    private boolean isReadOver() {
        boolean flag = true;
        int count = layout_proto.getChildCount();
            if (!requestParaBean.applyRole.equals("AGENT")) {
                count -= 1;
            }
        for (int i = 0; i < count; i++) {
            LinearLayout linearLayout = (LinearLayout) layout_proto.getChildAt(i);
            CheckBox cb = (CheckBox) linearLayout.getChildAt(0);
            if (!cb.isChecked()) {
                flag = false;
                return flag;
            }
            flag = true;
        }
        return flag;
    }

    private int payType = 1;//1-MEMBER 2-SELLER 3-AGENT
    /**
     * Remembers which agreement was opened last so onActivityResult knows which box to tick.
     */
    private int title_index = 0;
    private void changActivity(int index) {
        // Name and ID number are appended without encoding. Example: index 0 with payType 3 gives
        // base + "xieyi/pay3.html?name=…&num=…"; the other URLs have no %s, so format leaves them
        // unchanged.
        String parames = "?name="+requestParaBean.realName+"&num="+requestParaBean.idNumber;
        title_index = index;
        Bundle bundle = new Bundle();
        bundle.putString("title", titles[index]);
        bundle.putString("URL", String.format(urls[index],String.valueOf(payType))+parames);
        changeViewForResult(AgreementActivity.class,bundle,index);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                if (isReadOver()) {
                    ((AppleRoleManagerActivity) getActivity()).changeFragment(3);
                }else {
                    PromptManager.showToast(getActivity(), "请阅读完所有协议");
                }
                break;
            case R.id.btn_pervious:
                requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
                if (requestParaBean.isCheck) {
                    ((AppleRoleManagerActivity) getActivity()).changeFragment(0);
                }else {
                    cancelOrder();
                }
                break;
            case R.id.tv_statement:
                changActivity(0);
                break;
            case R.id.tv_inform:
                changActivity(1);
                break;
            case R.id.tv_cooperation:
                changActivity(2);
                break;
            case R.id.tv_train:
                changActivity(3);
                break;
            default:
                break;
        }
    }

    private String[] urls ={HttpClients.getBaseUrl(null) + "xieyi/pay%s.html",HttpClients.getBaseUrl(null) + "xieyi/validate.html",HttpClients.getBaseUrl(null) + "xieyi/regm.html",HttpClients.getBaseUrl(null) + "xieyi/inform.html"};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Looks the checkbox up by its String tag; a missing tag would give null here.
            CheckBox cb = (CheckBox) rootView.findViewWithTag(String.valueOf(title_index));
            cb.setChecked(true);
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // The cancellation uses the order id from the host's shared request bean.
        OrderBean mOrderBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
        SimpleHUD.showLoadingMessage(getActivity(), "请稍等...", true);
        RequestParams params = new RequestParams();
        params.add("id", mOrderBean.id);
        HttpClients.getInstance(getActivity()).cancelOrder(params, new JSONHttpResponseHandler<>(this, null, CANCEL));
    }
    @Override
    public void onSuccess(int what, int code, String responeString, BaseBean bean) {
        SimpleHUD.dismiss();
        PromptManager.showToast(getActivity(), "取消申请成功");
        getActivity().finish();
    }

    @Override
    public void onFail(int what, int code, String responeString, AppException ex) {
        PromptManager.showToast(getActivity(), "取消申请失败");
        SimpleHUD.dismiss();
    }
}
