/*
 * Drives page changes with one Runnable on a Handler that reposts itself after each step. Every
 * start path first removes pending copies, so at most one chain runs. isAutoScroll records that
 * the caller wants scrolling, and isStopByTouch records that a finger paused it, so only a touch
 * pause resumes on release.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager：startAutoScroll 后每隔 interval 毫秒翻到下一页，最后一页之后回到第一页。
 * 手指按住时暂停，松开后继续；离开窗口时停止计时，回到窗口后继续。
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 2000;
    private boolean isAutoScroll;
    private boolean isStopByTouch;
    private final Handler handler = new Handler();

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Reposting keeps the chain going until removeCallbacks runs; interval is read again
            // each time, so setInterval takes effect from the next tick.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 翻页间隔，毫秒
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing first keeps a single chain; repeated starts would otherwise stack up and scroll
        // faster.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        // Cleared so that a finger lifted after this call does not restart scrolling.
        isStopByTouch = false;
        handler.removeCallbacks(scrollTask);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With zero or one page nothing moves, but the task keeps rescheduling itself.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        // With 3 pages and page 2 showing, next is 3, so it jumps to page 0 without animation;
        // every other step animates.
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (isAutoScroll) {
                    isStopByTouch = true;
                    handler.removeCallbacks(scrollTask);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isStopByTouch) {
                    isStopByTouch = false;
                    startAutoScroll();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // isAutoScroll stays set, so onAttachedToWindow resumes scrolling after a full interval.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
