/*
 * A list that measures itself to the full height of all its rows, so a scrolling parent scrolls
 * the whole list.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容撑开的 ListView，放在 ScrollView 等可滚动的父布局里时显示全部行。
 */
public class WrapHeightListview extends ListView {

    public WrapHeightListview(Context context) {
        super(context);
    }

    public WrapHeightListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapHeightListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The shift by two leaves the top two bits of the MeasureSpec free for the AT_MOST mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST 加一个足够大的高度，ListView 会量出所有行的总高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width is measured as the parent asked; only the height limit is lifted.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
