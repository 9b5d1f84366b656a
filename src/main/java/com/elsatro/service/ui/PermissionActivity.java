/*
 * Shows the permission-guide screen by setting its layout and title, with no further logic.
 */
package com.elsatro.service.ui;

import android.os.Bundle;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;

public class PermissionActivity extends ElsaTroBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persimmison);
		setTitle("权限引导");
	}

}
