/*
 * Presents the cached tag list as a single-choice tag cloud and returns the caller's ParameterBean
 * with its tags field filled from the chosen tag. onCreate reads the bean from the intent, builds
 * the views and then loads the tags. The tag click listener keeps the selected index in the bean's
 * mTagPostion. The confirm button turns that index into a tag string and finishes with RESULT_OK.
 */
package com.elsatro.service.ui.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fyales.tagcloud.library.TagBaseAdapter;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.DensityUtil;

import java.util.List;

public class StandardFilterActivity extends ElsaTroBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_standard_filter);
		// The bean arrives nested inside a Bundle extra named "bundle", not as a direct extra. A
		// missing bean falls back to an empty ParameterBean.
		mParameterBean = (ParameterBean) getIntent().getBundleExtra("bundle").getSerializable("ParameterBean");
		if(mParameterBean == null){
			mParameterBean = new ParameterBean();
		}
		initView();
		initData();
		//设置dialog位置
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.TOP | Gravity.LEFT);
        win.setWindowAnimations(R.style.dialogWindowAnim);
        // The window is pinned to the top-left at offset 0,0, with full width and content height,
        // so it drops down from the top edge.
        lp.x = 0;
        lp.y = 0;
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
	}
	
	private ParameterBean mParameterBean;
	
	private TagCloudLayout tc_type;
	
	private TextView btn_comfirm;
	
	//标签
	private List<String> mTagsList;
	
	private TagBaseAdapter mAdapterType;
	
	private void initView(){
		btn_comfirm = (TextView) findViewById(R.id.btn_comfirm);
		tc_type = (TagCloudLayout) findViewById(R.id.tc_type);
		
		btn_comfirm.setOnClickListener(this);
	}
	
	
	private void initData(){
		ConfigEntity configEntity = (ConfigEntity) ACache.get(this).getAsObject("ConfigEntity");
		mTagsList = configEntity.getTags();
		// When tags exist, an extra entry is appended last, and getTypeStr treats that last index
		// as selecting no tag.
		if(mTagsList.size() > 0){
			mTagsList.add(mTagsList.size(), "所有");
		}
		//标签宽度
		int width2 = (DensityUtil.getWidth(this) - DensityUtil.dip2px(this,15)*5)/4;
		mAdapterType = new TagBaseAdapter(this, mTagsList);
		// Four tags fit per row with five 15dp gaps. For example, a 1080px screen at density 3
		// gives (1080 - 45*5)/4 = 213px per tag.
		mAdapterType.setWidth(width2);
		tc_type.setAdapter(mAdapterType);
		// Restores the selection the caller passed in; -1 shows nothing selected.
		mAdapterType.setPostion(mParameterBean.mTagPostion);
		tc_type.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
			@Override
			public void itemClick(int position) {
				// Tapping the selected tag again clears the selection to -1; otherwise the tapped
				// index becomes the selection.
				if(mParameterBean.mTagPostion == position){
					mParameterBean.mTagPostion = -1;
				}else{
					mParameterBean.mTagPostion = position;
				}
				mAdapterType.setPostion(mParameterBean.mTagPostion);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_comfirm:
			logicParameter();
			break;
		default:
			break;
		}
	}
	
	private void logicParameter(){
		mParameterBean.tags = getTypeStr(mParameterBean.mTagPostion);
		setData();
	}
	
	private String getTypeStr(int position){
		String type = "";
		// Both -1 and the appended last index give an empty string. For example, with tags A and B
		// plus the extra entry, index 1 gives B and index 2 gives empty.
		if(position != -1 && mTagsList.size() - 1 != position){
			type = mTagsList.get(position);
		}
		return type;
	}
	
	private void setData(){
		Intent intent = new Intent();
		// The whole bean goes back, carrying mTagPostion alongside tags.
		intent.putExtra("ParameterBean", mParameterBean);
		setResult(RESULT_OK, intent);
		finish();
	}
}
