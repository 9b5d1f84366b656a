/*
 * Draws a horizontal step indicator. setTexts lays out one disabled, text-only radio button per
 * step, with a CircleProgressLayout between each pair of neighbours, and setProgress marks the
 * steps and connectors up to a given position. The layoutType attribute is read once in initView
 * and sets the text size unit and spacing used when those children are created, so it is already
 * fixed by the time setTexts runs.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.elsatro.service.R;
import com.elsatro.service.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义Progrss带数字的进度条
 */

public class ProgressLayout extends LinearLayout {

    private float textSize = 15.f;
    private float margin = 6f;
    /**
     * Read from the first attribute of the ProgressLayout styleable; stays 0 when there are no
     * attributes.
     */
    private int layoutType;

    private List<RadioButton> mlistRbs;
    private List<CircleProgressLayout> mlistCpls;

    private String[] strTips;


    public ProgressLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressLayout);
            layoutType = a.getInt(0, 0);
            a.recycle();
        }
        // Type 1 uses a text size of 14 and 4 dp side margins instead of 15 and 6.
        if(layoutType == 1){
            textSize = 14.0f;
            margin = 4f;
        }
        mlistRbs = new ArrayList<>();
        mlistCpls = new ArrayList<>();

        setOrientation(LinearLayout.HORIZONTAL);
    }


    private RadioButton createTextRadioButton(String text) {
        RadioButton radioButton = new RadioButton(getContext());
        radioButton.setTextColor(getResources().getColorStateList(R.color.selector_rb_textcolor));
        radioButton.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        radioButton.setButtonDrawable(new ColorDrawable(0));
        // Type 0 sets the text size in dip, and type 1 uses setTextSize's default unit, sp; any
        // other type keeps the RadioButton's default size.
        if(layoutType == 0) {
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }else if(layoutType == 1){
            radioButton.setTextSize(textSize);
        }
        // Disabled so the user cannot tap a step; only setProgress changes the checked state.
        radioButton.setEnabled(false);
        radioButton.setLayoutParams(layoutParams);
        radioButton.setText(text);
        return radioButton;
    }

    private CircleProgressLayout createCircleProgressLayout() {
        CircleProgressLayout circleProgressLayout = new CircleProgressLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DensityUtil.dip2px(getContext(),margin);
        layoutParams.rightMargin = DensityUtil.dip2px(getContext(),margin);

        circleProgressLayout.setLayoutParams(layoutParams);
        // Passes the same layout type on to each connector.
        circleProgressLayout.setLayoutType(layoutType);
        return circleProgressLayout;
    }

    /**
     * n tips produce n buttons and n - 1 connectors, in the order tip, connector, tip, and the two
     * lists keep them in that order for setProgress. Each call appends to what is already there,
     * and null adds nothing.
     */
    public void setTexts(String[] strTips) {
        if (strTips != null) {
            for (int i = 0; i < strTips.length; i++) {
                String strTip = strTips[i];
                RadioButton rb = createTextRadioButton(strTip);
                mlistRbs.add(rb);
                addView(rb);
                if (i != strTips.length - 1) {
                    CircleProgressLayout clpl = createCircleProgressLayout();
                    mlistCpls.add(clpl);
                    addView(clpl);
                }
            }
        }
    }

    /**
     * 设置进度条当前状态
     *
     * @param position
     */
    public void setProgress(int position) {
        for (RadioButton rb : mlistRbs) {
            rb.setChecked(false);
        }
        // Checks steps 0 through position and skips indexes past the end of the list; a negative
        // position leaves every step unchecked.
        for (int i = 0; i < position + 1; i++) {
            if (mlistRbs.size() > i) {
                mlistRbs.get(i).setChecked(true);
            }
        }

        setCircleProgress(position);


    }

    /**
     * Resets every connector to 0, then sets a count of 3 on connectors 0 through position. For
     * example, with 4 steps and position 1, steps 0 and 1 and connectors 0 and 1 are marked,
     * connector 1 being the one between steps 1 and 2.
     */
    public void setCircleProgress(int position) {
        for (CircleProgressLayout clp : mlistCpls) {
            clp.setCheckCount(0);
        }

        for (int i = 0; i < position +1; i++) {
            if (mlistCpls.size() > i) {
                mlistCpls.get(i).setCheckCount(3);
            }
        }
    }

}
