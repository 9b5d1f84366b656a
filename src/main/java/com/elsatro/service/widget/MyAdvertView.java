/*
 * Combines an auto-scrolling ViewPager with a RadioGroup of dots that mirrors the current page.
 * setCircleCount builds the dots, and setAdapter attaches the pages, sets the interval to TIME and
 * starts scrolling. Each page selection checks the matching dot. Touch dispatch decides on each
 * move whether the parent may take over the gesture.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.elsatro.service.R;

public class MyAdvertView extends RelativeLayout implements ViewPager.OnPageChangeListener {
	/**
	 * Pointer position from the previous down or move event, used to measure each step of a drag.
	 */
	private int x;
	private int y;
	private AutoScrollViewPager vp_auto;// viewPager控件
	private RadioGroup rg_radio;// 底部的小圆点
	/**
	 * Number of dots; it must be set above zero before any page is selected, because it divides
	 * page positions.
	 */
	private int count;
	private static int TIME=2000;

	public MyAdvertView(Context context) {
		super(context);
		initView();
	}

	public MyAdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		View.inflate(getContext(), R.layout.layout_advertview, this);
		vp_auto = (AutoScrollViewPager) findViewById(R.id.vp_auto);
		rg_radio = (RadioGroup) findViewById(R.id.rg_radio);
		vp_auto.setOnPageChangeListener(this);
	}

	/**
	 * 动态添加RadionButton
	 * 
	 * @param i
	 */
	public RadioButton createRadioButton(int i) {
		RadioButton rb = new RadioButton(getContext());
		rb.setPadding(25, 0, 0, 0);
		// Ids 0 to count-1 match dot positions. The dot is not clickable, so it only reflects the
		// pager.
		rb.setId(i);
		rb.setSingleLine(true);
		rb.setClickable(false);
		rb.setButtonDrawable(getResources().getDrawable(
				R.drawable.icon_dot_selector));

		rb.setChecked(false);
		RadioGroup.LayoutParams rblp = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		rblp.gravity = Gravity.CENTER;
		rb.setLayoutParams(rblp);
		return rb;
	}

	/**
	 * 设置小圆点的数量
	 * 
	 * @param count_
	 *            动态加载RadioButton
	 */
	public void setCircleCount(int count_) {
		count = count_;
		// Dots are appended, so calling this again adds to the existing ones, and the first new
		// dot starts checked.
		for (int i = 0; i < count; i++) {
			RadioButton radioButton = createRadioButton(i);
			if (i == 0) {
				radioButton.setChecked(true);
			}
			rg_radio.addView(radioButton);
		}
	}

	/**
	 * 设置适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(PagerAdapter adapter) {
		vp_auto.setAdapter(adapter);
		vp_auto.setInterval(TIME);
		vp_auto.startAutoScroll();
	}

	/**
	 * 开始轮播图切换
	 */
	public void startAutoScroll() {
		vp_auto.startAutoScroll();
	}

	/**
	 * 停止轮播图切换
	 */
	public void stopAutoScroll() {
		vp_auto.stopAutoScroll();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 记住按下时候的坐标
			x = (int) ev.getX();
			y = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 移动中动态设置是否拦截
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			// Distances are measured only since the last event, so the decision can switch partway
			// through a gesture.
			int disX = Math.abs(moveX - x);
			int disY = Math.abs(moveY - y);
			if (disY > disX) {
				// 竖直滑动 允许父控件拦截
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				// 水平滑动 不让父控件拦截 自己处理滑动事件
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			x = moveX;
			y = moveY;
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// The event still reaches the pager through normal dispatch; only the parent's
		// interception is changed.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		RadioButton box = null;
		// Wraps page positions onto dots, e.g. count 4 and page 9 give dot 1. Checking a dot
		// inside the RadioGroup unchecks the others.
		box = (RadioButton) rg_radio.getChildAt(arg0 % count);
		if (null != box) {
			box.setChecked(true);
		}
	}

	/**
	 * 给ViewPager设置位置
	 * 
	 * @param i
	 */
	public void setCurrentItem(int i) {
		vp_auto.setCurrentItem(i);
	}
}
