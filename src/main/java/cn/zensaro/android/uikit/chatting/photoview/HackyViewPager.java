/*
 * ViewPager that keeps working when its touch interception throws IllegalArgumentException during
 * multi-touch zoom of a child; on that exception it just does not intercept.
 */
package cn.zensaro.android.uikit.chatting.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 双指缩放图片时ViewPager会因触点索引越界抛IllegalArgumentException，这里吞掉它
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves this event with the child view.
            return false;
        }
    }
}
