/*
 * Pairs a seek bar with a text label that follows the thumb and shows the value as progress + 1
 * hours. getProccess and setProccess expose that same one-based value. When a ScrollView is
 * supplied, the view stops it from intercepting touches, so dragging the bar is not taken as
 * scrolling.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elsatro.service.R;

public class MySeekBar extends LinearLayout {

    private TextView huakuai;
    private SeekBar sb_seekbar;
    private ScrollView scrollView;

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public MySeekBar(Context context) {
        super(context);
        init();
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.layout_seekbar, this);
        huakuai = (TextView) findViewById(R.id.huakuai);
        sb_seekbar = (SeekBar) findViewById(R.id.sb_seekbar);
        sb_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sb_seekbar.getProgress();
                float x = sb_seekbar.getWidth();
                sb_seekbar.getX();
                float y = sb_seekbar.getY();
                // Progress times the track width left after subtracting the label width, divided
                // by max. For example, bar width 600, label 100, max 23 and progress 23 give 500,
                // which puts the label flush with the bar's far end; progress 0 gives 0.
                float length = (sb_seekbar.getProgress() * (x - huakuai.getWidth())) / (sb_seekbar.getMax());
                huakuai.setText((progress + 1) + "小时");
                huakuai.forceLayout();
                Log.i("info---x", x + "");
                Log.i("info---y", y + "");
                huakuai.setX(length);
                huakuai.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Sets the starting value, which getProccess then reports as 24.
        sb_seekbar.setProgress(23);
    }

    public int getProccess() {
        return sb_seekbar.getProgress() + 1;
    }

    /**
     * Takes the one-based value shown on the label, so an input of 1 maps to progress 0.
     */
    public void setProccess(int proccess) {
        sb_seekbar.setProgress(proccess - 1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every touch event, so the scroll view is asked again on each event not to
        // intercept; with no scroll view set, touches pass through unchanged.
        if (scrollView != null) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

}
