/*
 * Shows the supported-banks screen; it only sets its layout and title and loads no data.
 */
package com.elsatro.service.ui.apply;

import android.os.Bundle;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;

public class SupportBankActivity extends ElsaTroBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_bank);
		setTitle("支持银行");
	}

}
