/*
 * Lets the user pick which role to apply for and decides the next step of the application flow
 * hosted by AppleRoleManagerActivity. On setup it preselects the role one step above the user's
 * cached role. It places an arrow and a check mark under the chosen radio button, and it marks the
 * request as needing a server update when the user already has a non-USER role. The next button
 * then either posts the role change, storing the returned id and switching to step 2 on success,
 * or switches straight to step 1 or 2 based on the request's status and verification flag.
 */
package com.elsatro.service.ui.apply;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AnimUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.ToastUtils;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;

public class RoleFrament extends ElsaTroBaseFragment {
	private View rootView;
	private RadioButton rb_member, rb_businesses;
	private ImageView iv_check,iv_top_arrow;
	private TextView tv_content;
	private Button btn_pervious, btn_next;
	private String[] roles;
	private String[] roles_description;
	private OrderBean requestParaBean;
	private UserBean profileBean;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (rootView == null) {  
            rootView = inflater.inflate(R.layout.fragment_role, null);  
            initView(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	private void initView(View rootView) {
		roles = getResources().getStringArray(R.array.role_arry);
		roles_description = getResources().getStringArray(R.array.role_description);
		rb_member = (RadioButton) rootView.findViewById(R.id.rb_member);
		rb_businesses = (RadioButton) rootView.findViewById(R.id.rb_businesses);
		iv_check = (ImageView) rootView.findViewById(R.id.iv_check);
		iv_top_arrow = (ImageView) rootView.findViewById(R.id.iv_top_arrow);
		tv_content = (TextView) rootView.findViewById(R.id.tv_content);
		btn_pervious = (Button) rootView.findViewById(R.id.btn_pervious);
		btn_next = (Button) rootView.findViewById(R.id.btn_next);
		btn_pervious.setText("返回");
		rb_member.setOnClickListener(this);
		rb_businesses.setOnClickListener(this);
		btn_pervious.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
		profileBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");
		if (profileBean!=null) {
			// Preselect the role after the current one, clamped to the last entry. With three
			// roles, index 0 gives roles[1], index 2 clamps to 1 and gives roles[2], and an
			// unknown role (-1) gives roles[0].
			int roleIndex = Math.min(getRoleIndex(), roles.length - 2);
			tv_content.setText(roles_description[roleIndex + 1]);
			requestParaBean.applyRole = roles[roleIndex+1];
			// A MEMBER cannot apply for the member role again, so that button is disabled and the
			// marker sits under the business button.
			if (profileBean.role.equals("MEMBER")) {
				rb_member.setEnabled(false);
				move(rb_businesses);
			} else {
				move(rb_member);
			}
		} else {
			move(rb_member);
			requestParaBean.applyRole = roles[0];
		}
		// A user whose role is not USER submits the change directly on next instead of going
		// through the other steps.
		if (profileBean != null && !profileBean.role.equals("USER")) {
			requestParaBean.isCheck = true;
		}
	}
	// Index of the user's current role in roles, or -1 if not found
	private int getRoleIndex() {
		for (int i = 0; i < roles.length; i++) {
			if (profileBean.role.equals(roles[i])) {
				return i;
			}
		}
		return -1;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			if (requestParaBean.isCheck) {
				upDataRole();
			} else {
				// A failed request goes to step 2 whatever verifyStatus holds.
				if (requestParaBean.status.equals("REQUEST_FAILED")) {
					((AppleRoleManagerActivity) getActivity()).changeFragment(2);
					return ;
				}
				if (requestParaBean.verifyStatus) {
					((AppleRoleManagerActivity) getActivity()).changeFragment(2);
				} else {
					((AppleRoleManagerActivity) getActivity()).changeFragment(1);
				}
			}
			break;
		case R.id.btn_pervious:
			getActivity().finish();
			break;
		default:
			// Radio buttons fall through to here; each must carry a numeric tag that indexes both
			// roles and roles_description.
			requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
			requestParaBean.applyRole = roles[Integer.parseInt(v.getTag().toString())];
			tv_content.setText(roles_description[Integer.parseInt(v.getTag().toString())]);
			startAmin(v);
			break;
		}
	}
	private void upDataRole() {
		SimpleHUD.showLoadingMessage(getActivity(), "请稍等...", false);
		RequestParams params = new RequestParams();
		params.add("role", requestParaBean.applyRole);
		params.add("isServiceApp", "true");
		// No result class is given, so onSuccess parses the raw response itself.
		HttpClients.getInstance(getActivity()).upDataRole(params, new JSONHttpResponseHandler<BaseBean>(this, null));
	}
	@Override
	public void onSuccess(int what, int status, String responeString,BaseBean bean) {
		super.onSuccess(what, status, responeString, bean);
		BaseBean baseBean = JSON.parseObject(responeString, BaseBean.class);
		// The server's data field becomes the request id before the flow switches to step 2.
		requestParaBean.id = baseBean.data;
		((AppleRoleManagerActivity) getActivity()).changeFragment(2);
	}
	@Override
	public void onFail(int what, int status, String responeString,AppException ex) {
		Log.i("rolelog", "responeString"+responeString);
		// The loading message shown by upDataRole is dismissed before the error toast.
		SimpleHUD.dismiss();
		PromptManager.showToast(getActivity(), ToastUtils.showMessage(getActivity(), responeString, status));
	}
	private void move(final View view) {
		// Posting defers the reads until the view is laid out, since width and position are zero
		// before layout. For example, a button at x=100 with width 200 and an arrow 20 wide puts
		// the arrow at 100+100-10=190.
		view.post(new Runnable() {
			@Override
			public void run() {
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				ViewHelper.setX(iv_top_arrow, location[0] + view.getWidth() / 2 - iv_top_arrow.getWidth() / 2);
				ViewHelper.setX(iv_check, location[0] + view.getWidth() / 2 - iv_check.getWidth() / 2);
			}
		});
	}
	private void startAmin(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// This uses the same centering as move, but the arrow animates to the spot while the check
		// mark jumps there at once.
		AnimUtil.startFromX(iv_top_arrow, location[0] + view.getWidth() / 2 - iv_top_arrow.getWidth() / 2);
		ViewHelper.setX(iv_check, location[0] + view.getWidth() / 2 - iv_check.getWidth() / 2);
	}
}
