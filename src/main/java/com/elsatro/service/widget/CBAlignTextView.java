/*
 * Replaces TextView's text drawing with its own pass over the Layout that TextView already
 * computed. Line breaks and baselines are kept, and only horizontal placement changes. The last
 * line, and any line ending in a newline, is drawn left-aligned; every other line is drawn one
 * character at a time with equal extra spacing.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的 TextView：除段落最后一行外，每行把多余的宽度平均分到字与字之间，使右边缘对齐。
 * 设置文字时先用 CBAlignTextViewUtil 把中文标点换成英文标点(全角标点会让折行处留下大块空白)。
 */
public class CBAlignTextView extends TextView {

    public CBAlignTextView(Context context) {
        super(context);
    }

    public CBAlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CBAlignTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && text.length() > 0) {
            text = CBAlignTextViewUtil.replacePunctuation(text.toString());
        }
        super.setText(text, type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        CharSequence text = getText();
        // Before the first layout, or with no text, the stock drawing runs.
        if (layout == null || text == null || text.length() == 0) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // Color and drawable state are set here because TextView's own onDraw, which normally does
        // this, is skipped.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        String content = text.toString();
        int left = getCompoundPaddingLeft();
        int top = getExtendedPaddingTop();
        float lineWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int bottomLimit = getHeight() - getExtendedPaddingBottom();

        for (int i = 0; i < layout.getLineCount(); i++) {
            // Lines that start below the bottom padding are not drawn.
            if (top + layout.getLineTop(i) >= bottomLimit) {
                break;
            }
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            float baseline = top + layout.getLineBaseline(i);
            String line = content.substring(start, end);
            boolean paragraphEnd = i == layout.getLineCount() - 1 || line.endsWith("\n");
            if (line.endsWith("\n")) {
                line = line.substring(0, line.length() - 1);
            }
            // A single-character line is drawn as is, because the gap is divided by the length
            // minus one.
            if (paragraphEnd || line.length() < 2) {
                canvas.drawText(line, left, baseline, paint);
                continue;
            }
            // For example, width 300, text width 280 and 11 characters: the 20 spare pixels give a
            // 2 px gap after each of the first 10 characters. A line wider than the view gets a
            // gap of 0.
            float gap = (lineWidth - paint.measureText(line)) / (line.length() - 1);
            if (gap < 0) {
                gap = 0;
            }
            float x = left;
            for (int j = 0; j < line.length(); j++) {
                String c = String.valueOf(line.charAt(j));
                canvas.drawText(c, x, baseline, paint);
                x += paint.measureText(c) + gap;
            }
        }
    }
}
