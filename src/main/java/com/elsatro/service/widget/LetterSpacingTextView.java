/*
 * Rebuilds the text on every setText: a no-break space follows each character except the last, and
 * each space carries a ScaleXSpan of letterSpace, so "abc" becomes five characters. getText
 * therefore returns the spaced text, while originalText keeps what the caller passed.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elsatro.service.R;

/**
 * 可设置字间距的 TextView(系统的 letterSpacing 要到 5.0 才有)：在每两个字符之间插入一个不换行空格，
 * 并把空格横向缩放为 letterSpace 倍(属性 letterSpace，默认 1，0 表示不加间距)。
 */
public class LetterSpacingTextView extends TextView {

    private float letterSpace;
    /** 未加间距的原文 */
    private CharSequence originalText;

    public LetterSpacingTextView(Context context) {
        this(context, null);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LetterSpacingTextView);
        letterSpace = a.getFloat(R.styleable.LetterSpacingTextView_letterSpace, 1f);
        a.recycle();
        // 父类构造时设置的文字还没有加间距，这里重新设置一次
        setText(originalText);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        // Text shorter than two characters has no gap to widen; a letterSpace of zero or less
        // leaves the text unchanged.
        if (text == null || text.length() < 2 || letterSpace <= 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i < text.length() - 1) {
                builder.append('\u00A0');
                builder.setSpan(new ScaleXSpan(letterSpace), builder.length() - 1, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(builder, BufferType.SPANNABLE);
    }
}
