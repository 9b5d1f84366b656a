/*
 * Holds a body TextView and a toggle TextView in a vertical LinearLayout. setText sets mRelayout.
 * The next onMeasure measures the full text to get its line count; past the limit, it clips the
 * text, shows the toggle and measures again. Clicks only flip mCollapsed, maxLines and the toggle
 * label, and leave measuring to the normal path.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开/收起的长文本：超过 MAX_COLLAPSED_LINES 行时先只显示这么多行，下方出现“展开”，点它显示全文，
 * 再点“收起”恢复。文字的字号、颜色取布局里本控件的 android:textSize / android:textColor。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 4;
    private static final int[] TEXT_ATTRS = {android.R.attr.textSize, android.R.attr.textColor};

    private final TextView mTextView;
    private final TextView mToggleView;
    /**
     * Reset to true by every setText, so new text always starts collapsed.
     */
    private boolean mCollapsed = true;
    /** 文字变化后需要重新判断是否超出行数 */
    private boolean mRelayout;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mTextView = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        // Without android:textSize the body keeps TextView's default size.
        if (a.hasValue(0)) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, 0));
        }
        ColorStateList textColor = a.getColorStateList(1);
        if (textColor != null) {
            mTextView.setTextColor(textColor);
        }
        a.recycle();
        addView(mTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mToggleView = new TextView(context);
        mToggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mToggleView.setTextColor(Color.parseColor("#9e1f24"));
        // Converts 6 dp to pixels using the screen density.
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        mToggleView.setPadding(padding, padding, 0, padding);
        mToggleView.setText("展开");
        mToggleView.setVisibility(GONE);
        mToggleView.setOnClickListener(this);
        LayoutParams toggleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toggleParams.gravity = Gravity.RIGHT;
        addView(mToggleView, toggleParams);
    }

    public void setText(CharSequence text) {
        mRelayout = true;
        mCollapsed = true;
        mTextView.setText(text);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unchanged text is measured normally, including the layout a click triggers through
        // setMaxLines.
        if (!mRelayout) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        // 先按全文量一次，得到真实行数
        mToggleView.setVisibility(GONE);
        mTextView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, 6 lines are clipped to 4 with the toggle shown; 4 lines or fewer keep the
        // first pass and get no toggle.
        if (mTextView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        // Normally true here, since setText resets it before requesting layout.
        if (mCollapsed) {
            mTextView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        mToggleView.setText(mCollapsed ? "展开" : "收起");
        mToggleView.setVisibility(VISIBLE);
        // A second pass is needed because the line limit and toggle visibility changed the
        // heights.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        // setMaxLines requests a new layout itself, so no requestLayout call is needed here.
        mTextView.setMaxLines(mCollapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        mToggleView.setText(mCollapsed ? "展开" : "收起");
    }
}
