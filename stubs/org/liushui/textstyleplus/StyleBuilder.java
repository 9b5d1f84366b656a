// Stand-in for TextStylePlus's StyleBuilder: joins plain text and styled items, in the order added,
// into one SpannableString (colour spans, click spans) and shows it in a TextView.
package org.liushui.textstyleplus;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class StyleBuilder {

    private final SpannableStringBuilder mText = new SpannableStringBuilder();
    private boolean mClickable;

    public StyleBuilder text(String text) {
        if (text != null) {
            mText.append(text);
        }
        return this;
    }

    public StyleBuilder addStyleItem(final TextStyleItem item) {
        if (item.text == null) {
            return this;
        }
        int start = mText.length();
        mText.append(item.text);
        int end = mText.length();
        if (item.textColor != null) {
            mText.setSpan(new ForegroundColorSpan(item.textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (item.clickListener != null) {
            mClickable = true;
            mText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    item.clickListener.onClick(item.text);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    if (item.textColor != null) {
                        ds.setColor(item.textColor);
                    }
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public void show(TextView textView) {
        textView.setText(mText);
        if (mClickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }
    }
}
