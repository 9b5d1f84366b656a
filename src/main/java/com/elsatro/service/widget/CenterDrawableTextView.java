/*
 * Measures the left drawable, padding, text, padding and right drawable as one run. It centers
 * that run in the padded width and centers each piece vertically on the middle of the padded
 * height. When either side drawable exists, TextView's own drawing is skipped, so top and bottom
 * drawables are not drawn.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行 TextView：左/右侧的 compound drawable 与文字作为一个整体，在控件里水平、垂直居中绘制
 * (普通 TextView 会把 drawable 贴在控件两边)。用于标题栏左右按钮、城市选择等。
 * 没有左右 drawable 时按普通 TextView 绘制。
 */
public class CenterDrawableTextView extends TextView {

    public CenterDrawableTextView(Context context) {
        super(context);
    }

    public CenterDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterDrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right and bottom, hence indexes 0 and 2.
        Drawable left = drawables[0];
        Drawable right = drawables[2];
        if (left == null && right == null) {
            super.onDraw(canvas);
            return;
        }
        CharSequence text = getText();
        String content = text == null ? "" : text.toString();
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        float textWidth = TextUtils.isEmpty(content) ? 0 : paint.measureText(content);
        int padding = getCompoundDrawablePadding();
        // Widths come from each drawable's bounds, so the bounds must already be set.
        int leftWidth = left == null ? 0 : left.getBounds().width();
        int rightWidth = right == null ? 0 : right.getBounds().width();
        float contentWidth = leftWidth + textWidth + rightWidth;
        // Padding counts only between a drawable and non-empty text.
        if (left != null && textWidth > 0) {
            contentWidth += padding;
        }
        if (right != null && textWidth > 0) {
            contentWidth += padding;
        }

        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, width 200, no padding, a 24 px left icon, 60 px of text and drawable
        // padding 8: the run is 92, it starts at x 54 and the text at 86. A run wider than the
        // view starts left of the padding.
        float x = getPaddingLeft() + (availableWidth - contentWidth) / 2f;
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

        canvas.save();
        // Cancels the scroll offset the canvas already carries, so the run stays in place however
        // the view scrolls.
        canvas.translate(getScrollX(), getScrollY());
        if (left != null) {
            drawDrawable(canvas, left, x, centerY);
            x += leftWidth + (textWidth > 0 ? padding : 0);
        }
        if (textWidth > 0) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative; with ascent -30 and descent 8 the baseline is centerY + 11,
            // which centers the glyph box.
            float baseline = centerY - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(content, x, baseline, paint);
            x += textWidth + (right != null ? padding : 0);
        }
        if (right != null) {
            drawDrawable(canvas, right, x, centerY);
        }
        canvas.restore();
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, float x, int centerY) {
        canvas.save();
        // Shifting by the bounds origin puts the drawable's top-left corner at x, half its height
        // above centerY.
        canvas.translate(x - drawable.getBounds().left,
                centerY - drawable.getBounds().height() / 2f - drawable.getBounds().top);
        drawable.draw(canvas);
        canvas.restore();
    }
}
