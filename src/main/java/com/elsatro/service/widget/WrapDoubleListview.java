/*
 * A two-level expandable list whose measuring reports the full height of all its shown group and
 * child rows, instead of a scrolling window.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 高度随内容撑开的 ExpandableListView(两级列表)，放在可滚动的父布局里时显示全部组和子项。
 */
public class WrapDoubleListview extends ExpandableListView {

    public WrapDoubleListview(Context context) {
        super(context);
    }

    public WrapDoubleListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapDoubleListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The size is shifted right by two because a MeasureSpec keeps its mode in the top two bits,
     * so the size must fit in the other 30.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST 加一个足够大的高度，列表会量出所有展开的组和子项的总高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec passes through unchanged; only the height is replaced.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
