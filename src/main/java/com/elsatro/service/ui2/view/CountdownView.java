/*
 * TextView that counts down from a given number of milliseconds, redrawing the remaining time once
 * a second through a CountDownTimer and calling the end listener at zero. Each start replaces any
 * running timer, and detaching the view from its window cancels it, so no end callback follows a
 * detach.
 */
package com.elsatro.service.ui2.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时控件：显示剩余的 天 时:分:秒，结束时回调
 */
public class CountdownView extends TextView {
    private CountDownTimer mTimer;
    private OnCountdownEndListener mListener;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.mListener = listener;
    }

    /**
     * @param millis 剩余毫秒数
     */
    public void start(long millis) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Shows the full time at once instead of waiting a second for the first tick.
        showTime(millis);
        mTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                showTime(0);
                if (mListener != null) {
                    mListener.onEnd(CountdownView.this);
                }
            }
        };
        mTimer.start();
    }

    private void showTime(long millis) {
        // Whole seconds, rounded down and clamped at 0; for 90061000 ms, s is 90061, shown as 1天
        // 01:01:01.
        long s = Math.max(0, millis / 1000);
        setText(String.format(Locale.CHINA, "%d天 %02d:%02d:%02d", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }
}
