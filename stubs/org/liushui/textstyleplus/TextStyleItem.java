// Stand-in for TextStylePlus's TextStyleItem: a piece of text with an optional colour and click listener.
package org.liushui.textstyleplus;

public class TextStyleItem {

    final String text;
    Integer textColor;
    OnClickListener clickListener;

    public TextStyleItem(String text) {
        this.text = text;
    }

    public TextStyleItem setTextColor(int color) {
        textColor = color;
        return this;
    }

    public TextStyleItem setClickListener(OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    public interface OnClickListener {
        void onClick(String clickedText);
    }
}
