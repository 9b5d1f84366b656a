/*
 * A vertical, right-aligned block that clips text to a set number of lines, with a toggle below it
 * that expands or collapses the text. Attributes read at inflation give the line limit and the
 * text. bindTextView fixes the collapsed height and, once layout is done, shows the toggle only
 * when the text runs longer than the limit. Each toggle click flips isExpand and animates the text
 * height between the collapsed and full heights.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;

public class MoreTextView extends LinearLayout implements View.OnClickListener {

    protected float textSize;
    protected int textColor;
    protected int maxLine;
    protected String text;

    public int defaultTextSize = 12;

    public int defaultLine = 3;

    protected TextView contentView, expandView;

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initalize();
        initWithAttrs(context, attrs);
    }

    protected void initWithAttrs(Context context, AttributeSet attrs) {
        TypedArray attrsTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MoreTextStyle);
        // Attributes are read by index within MoreTextStyle: 0 is the size, 2 the line limit
        // (default 3) and 3 the text. The size fallback is taken as 12 pixels.
        this.textSize = attrsTypedArray.getDimensionPixelSize(0, defaultTextSize);
        this.maxLine = attrsTypedArray.getInt(2, defaultLine);
        this.text = attrsTypedArray.getString(3);
        bindTextView(maxLine, text);
        attrsTypedArray.recycle();
    }

    protected void initalize() {
        setOrientation(VERTICAL);
        setGravity(Gravity.RIGHT);
        View view = inflate(getContext(), R.layout.layout_more_textview, this);
        contentView = (TextView) view.findViewById(R.id.tv_des);
        expandView = (TextView) view.findViewById(R.id.tv_expand);
        expandView.setOnClickListener(this);
    }

    protected void bindTextView(final int line, String text) {
        contentView.setText(text);
        // Height is set in whole lines, e.g. 40 px line height times 3 lines gives 120 px, and the
        // rest of the text is clipped.
        contentView.setHeight(contentView.getLineHeight() * line);
        // Posted because getLineCount only gives a real value after the TextView has been laid
        // out.
        post(new Runnable() {
            @Override
            public void run() {
                expandView.setVisibility(contentView.getLineCount() > line ? VISIBLE : GONE);
            }
        });

    }

    public TextView getTextView() {
        return contentView;
    }

    /**
     * Replaces the text only; the height and toggle visibility set at construction are not
     * recomputed.
     */
    public void setText(CharSequence str) {
        contentView.setText(str);
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    boolean isExpand;

    @Override
    public void onClick(View v) {
        isExpand = !isExpand;
        // Cancels any height animation still running, so the new one starts from the current
        // height.
        contentView.clearAnimation();
        final int startValue = contentView.getHeight();
        final int delta;
        RotateAnimation animation;
        int duration = 350;
        if (isExpand) {
            // Example: line height 40, 7 lines and a collapsed height of 120 give a delta of 160,
            // growing to 280. Collapsing below reverses this back to maxLine lines.
            delta = contentView.getLineHeight() * contentView.getLineCount() - startValue;
            animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(duration);
            animation.setFillAfter(true);
            expandView.setText("收起");
        } else {
            delta = contentView.getLineHeight() * maxLine - startValue;
            animation =
                    new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(duration);
            animation.setFillAfter(true);
            expandView.setText("阅读更多");
        }

        // animates the text height between collapsed and expanded
        Animation an = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                contentView.setHeight((int) (startValue + delta * interpolatedTime));
            }
        };

        an.setDuration(duration);
        contentView.startAnimation(an);
    }
}
