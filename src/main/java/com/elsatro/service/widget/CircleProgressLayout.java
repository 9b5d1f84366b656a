/*
 * Shows a horizontal row of dot-style RadioButtons used as a progress indicator, kept in mLists in
 * left-to-right order. No buttons exist until setLayoutType builds count of them in the chosen
 * style. setCheckCount then checks dots from the left, and getCount reads back how many are
 * checked. The buttons are not in a RadioGroup, so several can be checked at once.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.elsatro.service.R;
import com.elsatro.service.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleProgressLayout extends LinearLayout {

	private int count = 3;

	private int LEFTMARGIN = 6;

	private List<RadioButton> mLists;

	private int layoutType = 0;

	public CircleProgressLayout(Context context) {
		super(context);
		initView(context, null);
	}

	public CircleProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public CircleProgressLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		mLists = new ArrayList<RadioButton>();
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * 设置layout的类型
	 * 
	 * @param layoutType_
	 */
	public void setLayoutType(int layoutType_) {
		// Each call appends count more buttons to both mLists and the view, so a second call
		// doubles the row.
		this.layoutType = layoutType_;
		for (int i = 0; i < count; i++) {
			RadioButton rb = createRadioButtton(i);
			mLists.add(rb);
			addView(rb);
		}
	}

	private RadioButton createRadioButtton(int i) {

		RadioButton mRadioButton = new RadioButton(getContext());
		mRadioButton.setPadding(0, 0, 0, 0);

		LayoutParams rlp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Types other than 0 and 1 keep the default RadioButton drawable and get no margin.
		if (layoutType == 0) {
			mRadioButton.setButtonDrawable(getContext().getResources()
					.getDrawable(R.drawable.selector_circle_big_bg));
			// Only buttons after the first get a left margin, so gaps fall between dots and not
			// before the row.
			if (i != 0) {
				rlp.leftMargin = DensityUtil.dip2px(getContext(), LEFTMARGIN);
			}
		} else if (layoutType == 1) {
			mRadioButton.setButtonDrawable(getContext().getResources()
					.getDrawable(R.drawable.selector_circle_small_bg));
			if (i != 0) {
				rlp.leftMargin = DensityUtil.dip2px(getContext(), 4.0F);
			}
		}

		rlp.gravity = Gravity.CENTER_VERTICAL;
		mRadioButton.setLayoutParams(rlp);
		return mRadioButton;
	}

	public void setCheckCount(int checkedCount) {
		if (checkedCount == 0) {
			for (int i = 0; i < mLists.size(); i++) {
				mLists.get(i).setChecked(false);
			}
		} else {
			// This loop only checks buttons, so buttons past checkedCount keep their current
			// state. A value above the number of built buttons throws IndexOutOfBoundsException.
			for (int i = 0; i < checkedCount; i++) {
				mLists.get(i).setChecked(true);
			}
		}
	}

	public int getCount() {
		int count_ = 0;
		for (int i = 0; i < mLists.size(); i++) {
			RadioButton mRadioButton = mLists.get(i);
			if (mRadioButton.isChecked()) {
				count_++;
			}
		}
		return count_;
	}

}
