/*
 * Applies badge defaults only where the layout gave none: white 10sp text when textColor or
 * textSize is missing, and a red GradientDrawable only when no background is set. Only that
 * drawable gets rounded corners, and they are updated on every size change.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 未读消息的红色角标：白字，背景为半径等于高度一半的红色圆角矩形
 * (宽高相等时是圆，数字多时是胶囊形)。数字与大小由 UnreadMsgUtils.show 设置。
 */
public class MsgView extends TextView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private GradientDrawable mBackground;

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Centered single-line text keeps a multi-digit count on one line inside the pill.
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // 布局里没写的才用角标的默认样式
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null) {
            setTextColor(Color.WHITE);
        }
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textSize") == null) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
        // A background from XML or a style leaves mBackground null, so onSizeChanged leaves that
        // background untouched.
        if (getBackground() == null) {
            mBackground = new GradientDrawable();
            mBackground.setColor(Color.parseColor("#F43530"));
            setBackgroundDrawable(mBackground);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mBackground != null) {
            // The radius is half the height: a 16px-tall badge gets radius 8, which is a circle if
            // it is also 16px wide and a pill if it is wider.
            mBackground.setCornerRadius(h / 2f);
        }
    }
}
