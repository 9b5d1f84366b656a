/*
 * Dialog that reads the UserBean cached under "userBean". If its nickname is set, it shows the
 * nickname and hides the input field; otherwise it hides the tip. The OK button only dismisses it.
 */
package com.elsatro.service.ui.personal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.utils.ACache;

public class MyNickDialog extends Dialog implements View.OnClickListener {
	private TextView tv_tip, tv_nick, tv_ok;
	private EditText et_input;
	private UserBean userBean;

	public MyNickDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_nick_layout);
		tv_tip = (TextView) this.findViewById(R.id.tv_tip);
		tv_nick = (TextView) this.findViewById(R.id.tv_nick);
		et_input = (EditText) this.findViewById(R.id.et_input);
		tv_ok = (TextView) this.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(this);
		// Requires a UserBean already cached under this key, since its nickName is read right
		// after without a null check.
		userBean = (UserBean) ACache.get(getContext()).getAsObject("userBean");
		if (!TextUtils.isEmpty(userBean.nickName)) {
			tv_nick.setText(userBean.nickName);
			et_input.setVisibility(View.GONE);
		} else {
			tv_tip.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			this.dismiss();
			break;
		}
	}
}
